package cz.syrerio.app.view.fragment.base;

/**
 * Base of an app's own section fragments ("custom" sections). MainActivity builds them through
 * their (Section, Theme) constructor, with the class the app maps to the section's code.
 */
public abstract class BaseCustomFragment extends BaseFragment {
}
