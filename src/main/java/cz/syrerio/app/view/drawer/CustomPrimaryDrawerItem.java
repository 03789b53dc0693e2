package cz.syrerio.app.view.drawer;

import com.mikepenz.materialdrawer.model.AbstractBadgeableDrawerItem;

/**
 * A normal drawer row (icon and name). It is the library's primary item typed to itself, so the
 * fluent withX calls return this class.
 */
public class CustomPrimaryDrawerItem extends AbstractBadgeableDrawerItem<CustomPrimaryDrawerItem> {
}
