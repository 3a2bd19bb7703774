/*
 * Holds a menu and an item index, and when run passes that index to the menu's
 * setNotDisplayedItemImpl.
 */
package com.cyvivio.app.widget;

class NotDisplayedItemTask implements java.lang.Runnable {
    final NavigationMenu menu;
    final int itemIndex;

    NotDisplayedItemTask(NavigationMenu menu, int itemIndex) {
        this.menu = menu;
        this.itemIndex = itemIndex;
    }

    @Override
    public void run() {
        menu.setNotDisplayedItemImpl(itemIndex);
    }
}
