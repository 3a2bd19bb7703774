/*
 * Holds a NavigationMenu and a position so that, whenever this Runnable runs, it calls
 * setNotDisplayedItemImpl on that menu with that position.
 */
package com.cyvivio.app.widget;

class DeferredItemHider implements Runnable {

    final NavigationMenu navigationMenu;
    final int position;

    DeferredItemHider(NavigationMenu navigationMenu, int position) {
        this.navigationMenu = navigationMenu;
        this.position = position;
    }

    @Override
    public void run() {
        navigationMenu.setNotDisplayedItemImpl(position);
    }
}
