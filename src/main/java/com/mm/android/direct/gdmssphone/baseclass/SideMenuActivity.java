package com.mm.android.direct.gdmssphone.baseclass;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mm.android.direct.gdmssphone.stanley.R;

/**
 * A host with a side menu of sections (R.id.menu in the DrawerLayout R.id.drawer): a tap on an item
 * opens its section and closes the menu.
 */
public abstract class SideMenuActivity extends BaseActivity {

    private DrawerLayout drawer;
    protected ListView menu;

    /** Binds the side menu to the items of the string array {@code items}. */
    protected void initSideMenu(int items) {
        drawer = (DrawerLayout) findViewById(R.id.drawer);
        menu = (ListView) findViewById(R.id.menu);
        menu.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        menu.setAdapter(new ArrayAdapter<String>(this, R.layout.main_menu_item,
                getResources().getStringArray(items)));
        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showSection(position);
                drawer.closeDrawer(menu);
            }
        });
    }

    /** Opens the section at menu position {@code position}. */
    protected abstract void showSection(int position);

    /** Marks the menu item of the section shown; {@code child} is its sub-page (none yet). */
    public void setSelectedMenu(int position, int child) {
        menu.setItemChecked(position, true);
    }

    public boolean isMenuOpen() {
        return drawer.isDrawerOpen(menu);
    }

    public void setMenuOpen(boolean open) {
        if (open) {
            drawer.openDrawer(menu);
        } else {
            drawer.closeDrawer(menu);
        }
    }
}
