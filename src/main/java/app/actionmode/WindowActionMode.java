/*
 * Backs an ActionMode with an ActionBarContextView and a MenuBuilder. Title, subtitle and custom
 * view calls pass straight to the bar view. The menu reports item selections and mode changes back
 * through MenuBuilder.Callback, and these are forwarded to the caller's ActionModeCallback. finish
 * runs the callback's destroy step at most once, since nothing here clears the finished flag.
 */
package app.actionmode;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionBarContextView;

import java.lang.ref.WeakReference;

public class WindowActionMode extends ActionMode implements MenuBuilder.Callback {

    private Context context;

    private ActionBarContextView actionBarView;

    private MenuBuilder menu;

    private ActionModeCallback callback;
    
    /**
     * Holds the custom view weakly, so this mode does not keep the view alive; the bar view holds
     * its own reference.
     */
    private WeakReference customViewRef;

    /**
     * Set on the first finish call and never reset, which makes later finish calls do nothing.
     */
    private boolean finished;

    private boolean titleOptional;
    
    public WindowActionMode(Context context, ActionBarContextView barContextView,
    		ActionModeCallback callback, boolean titleOptional) {
        this.context = context;
        this.actionBarView = barContextView;
        this.callback = callback;

        // Items default to showing in the bar when there is room, and the menu is built on the bar
        // view's context so it matches that view's theme.
        menu = new MenuBuilder(barContextView.getContext()).setDefaultShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // Registers this object so menu selections and mode changes reach onMenuItemSelected and
        // onMenuModeChange.
        menu.setCallback(this);
        this.titleOptional = titleOptional;
    }

    @Override
    public void finish() {
        if (finished) {
            return;
        }
        finished = true;

        // The accessibility event goes out before the callback runs, while the bar view is still
        // in its current state.
        actionBarView.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        callback.onDestroyActionMode(this);
    }

    @Override
    public View getCustomView() {
        // Returns null both when no view was set and when the weakly held view has since been
        // collected.
        return customViewRef != null ? (View) customViewRef.get() : null;
    }

    @Override
    public Menu getMenu() {
        return menu;
    }

    @Override
    public MenuInflater getMenuInflater() {
        // Builds a new inflater on each call, using the bar view's context like the menu does.
        return new SupportMenuInflater(actionBarView.getContext());
    }

    @Override
    public CharSequence getSubtitle() {
        return actionBarView.getSubtitle();
    }
    
    @Override
    public CharSequence getTitle() {
        return actionBarView.getTitle();
    }

    @Override
    public void invalidate() {
        // Re-runs the callback's create step against the same menu instance rather than building a
        // new menu.
        callback.onCreateActionMode(this, menu);
    }

    @Override
    public boolean isTitleOptionalView() {
        return actionBarView.isTitleOptional();
    }

    @Override
    public void setCustomView(View view) {
        actionBarView.setCustomView(view);
        // A null view clears the reference, so getCustomView then returns null.
        customViewRef = (view != null) ? new WeakReference<View>(view) : null;
    }

    @Override
    public void setSubtitleRes(int subtitleRes) {
        setSubtitle(context.getString(subtitleRes));
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        actionBarView.setSubtitle(subtitle);
    }

    @Override
    public void setTitleRes(int title) {
        setTitle(context.getString(title));
    }
    
	@Override
	public boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem item) {
		return callback.onActionItemClicked(this, item);
	}

	@Override
	public void onMenuModeChange(MenuBuilder menuBuilder) {
		// A mode change rebuilds the menu through invalidate and then opens the bar's overflow
		// menu.
		invalidate();
		actionBarView.showOverflowMenu();
	}

	@Override
	public void setTitle(CharSequence title) {
        actionBarView.setTitle(title);
    }

    @Override
    public void setTitleOptional(boolean optional) {
        super.setTitleOptional(optional);
        // Keeps the base-class flag and the bar view in step; isTitleOptionalView reads the bar
        // view's value.
        actionBarView.setTitleOptional(optional);
    }
}
