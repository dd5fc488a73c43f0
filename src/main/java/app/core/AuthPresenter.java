/*
 * Presenter that binds AuthView to BasePresenter and adds no behavior of its own.
 */
package app.core;

public class AuthPresenter extends BasePresenter<AuthView> {

}
