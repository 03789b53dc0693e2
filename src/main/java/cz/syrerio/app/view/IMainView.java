package cz.syrerio.app.view;

import androidx.annotation.ColorInt;

import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.util.List;

/**
 * The main screen as MainPresenter sees it: a themed screen with a drawer of sections.
 */
public interface IMainView extends IThemedView {

    void setMenuColor(@ColorInt int menuColor);

    void setMenuItems(List<IDrawerItem<?>> drawerItems);
}
