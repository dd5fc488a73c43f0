package app.core;

/**
 * AuthPresenter 对应的页面
 */
public interface AuthView {
}
