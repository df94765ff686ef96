package app.actionmode;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

/**
 * Represents a contextual mode of the user interface.
 */
abstract public class ActionMode {
    /**
     * Stored in the base class. Subclasses that override setTitleOptional must call super, or
     * isTitleOptional stops matching.
     */
    private boolean titleOptional;
    
    /**
     * invalidate the menu
     */
    
    public abstract void invalidate();
    
    /**
     * close action mode view
     */
    public abstract void finish();
    
    public abstract Menu getMenu();

    /**
     * get title 
     */
    public abstract CharSequence getTitle();

    /**
     * set title
     * Set the title of the action mode.
     */
    public abstract void setTitle(CharSequence title);
    
    /**
     * set title from a string resource
     */
    public abstract void setTitleRes(int title);

    /**
     * get subtitle 
     */
    public abstract CharSequence getSubtitle();
    
    /**
     * set subtitle 
     */
    public abstract void setSubtitle(CharSequence subtitle);

    /**
     * set subtitle from a string resource
     */
    public abstract void setSubtitleRes(int subtitleRes);

    /**
     * get customView 
     */
    public abstract View getCustomView();
    
    /**
     * set customview 
     */
    public abstract void setCustomView(View view);
    
    /**
     * get menu inflater
     */
    public abstract MenuInflater getMenuInflater();
    
    /**
     * Set whether the title is optional.
     */
    public void setTitleOptional(boolean titleOptional){
        this.titleOptional = titleOptional;
    }
    
    /**
     *get title optional
     */
    public boolean isTitleOptional(){
        // Returns the stored flag, while isTitleOptionalView asks the view. The two can differ if
        // the view was configured some other way.
        return titleOptional;
    }
    
    /**
     * get title optional view 
     */
    abstract public boolean isTitleOptionalView();
    
    /**
     * tag 
     */
    private Object tag;
    
    /**
     * Holds any caller-supplied object; this class never reads or interprets it.
     */
    public void setTag(Object tag) {
        this.tag = tag;
    }
    
    public Object getTag(){
        return tag;
    }
    
    
    // ========ActionMode Callback================
    public interface ActionModeCallback {
        /**
         * create action mode, and invalidate.
         */
        public boolean onCreateActionMode(ActionMode mode, Menu menu );

        public boolean onPrepareActionMode(ActionMode mode, Menu menu);
        
        /**
         * Called when a menu item is clicked.
         */
        boolean onActionItemClicked(ActionMode mode, MenuItem item);

        /**
         * Called when the action mode is finished.
         */
        void onDestroyActionMode(ActionMode mode);
    }

}
