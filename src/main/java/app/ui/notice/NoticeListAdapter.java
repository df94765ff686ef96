/*
 * Binds a list of ProductInfo entries to list rows and reuses recycled row views through a
 * ViewHolder kept in each row's tag. getView inflates the item layout only when no view is
 * recycled. It then fills the icon, title, content and date from the entry and, unless
 * setIgnoreUnread(true) was called, colors the row by the entry's note. Item IDs are row
 * positions, and the adapter reports them as stable.
 */
package app.ui.notice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltario.activitycloud.R;

import java.util.List;

import app.download.Utils;

import app.image.ImageLoader;
import app.image.ProductInfo;

/**
 * Adapter for notice list.
 */
public class NoticeListAdapter extends ArrayAdapter<ProductInfo> {
    /**
     * The context is kept for resource lookups in getView; itemLayoutRes is the same layout ID
     * given to super and is inflated directly here.
     */
    private Context context;
    private LayoutInflater inflater;
    private int itemLayoutRes;
    private boolean ignoreUnread = false;

    /**
     * Created with Context, resource ID, and data set.
     * @param context app context
     * @param textViewResourceId item layout resource
     * @param objects list of {@link ProductInfo} entries
     */
    public NoticeListAdapter(Context context, int textViewResourceId, List<ProductInfo> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        inflater = LayoutInflater.from(context);
        itemLayoutRes = textViewResourceId;
        new ImageLoader(context);
    }

    /**
     * Set flag to ignore read/unread notification that impacts display color.
     * @param flag if TRUE ignore unread/read value
     */
    public void setIgnoreUnread(boolean flag) {
        // The flag is read per row as it binds. When it is true, the background is never set, so a
        // recycled row keeps whatever color it last had.
        this.ignoreUnread = flag;
    }

    /** {@inheritDoc} */
    @Override
    public long getItemId(int position) {
        // The ID is just the position, so row 3 has ID 3 whatever entry sits there.
        return position;
    }

    /** {@inheritDoc} */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductInfo prod     = getItem(position);
        ViewHolder viewHolder;
        // The row is inflated with attachToRoot false because the list attaches it. Caching the
        // holder in the tag means findViewById runs once per created row, not once per bind.
        if (convertView == null){
            convertView 	= inflater.inflate(itemLayoutRes, parent, false);
            viewHolder 		= new ViewHolder();
            ViewHolder.setLayout(viewHolder, (RelativeLayout) convertView.findViewById(R.id.noticeListviewLayout));
            ViewHolder.setIcon(viewHolder, (ImageView) convertView.findViewById(R.id.notice_icon));
            ViewHolder.setTitle(viewHolder, (TextView) convertView.findViewById(R.id.notice_title));
            ViewHolder.setContent(viewHolder, (TextView) convertView.findViewById(R.id.notice_content));
            ViewHolder.setDate(viewHolder, (TextView) convertView.findViewById(R.id.notice_date));
            convertView.setTag(viewHolder);
        }
        else
            viewHolder 	= (ViewHolder) convertView.getTag();

        // The icon name is the last path segment of the stripped tag with ".png" removed ignoring
        // case: "img/Alert.PNG" becomes "Alert.PNG" and then "Alert". With no '/' at all,
        // lastIndexOf gives -1, so the whole string is kept.
        String cleanUrl = Utils.stripQuery(prod.getTag());
        String urlBase = cleanUrl.substring(cleanUrl.lastIndexOf('/') + 1, cleanUrl.length()).replaceAll("(?i).png","");
        // Both the trimmed name and the untouched tag are passed, together with img_notification
        // as the fallback drawable.
        ImageLoader.display(ViewHolder.getIcon(viewHolder), urlBase, prod.getTag(), R.drawable.img_notification);
        // As mapped here, the name goes to the title, getIconUrl to the content text, and the
        // label to the date.
        ViewHolder.getTitle(viewHolder).setText(prod.getName());
        ViewHolder.getContent(viewHolder).setText(prod.getIconUrl());
        ViewHolder.getDate(viewHolder).setText(prod.getLabel());

        if (!ignoreUnread) {
            // An entry whose note equals ProductMode.I's string gets the unread color; every other
            // note resets the row to white. This also clears a color left on a recycled view.
            if(prod.getNote().equals(ProductInfo.ProductMode.I.toString()))
                ViewHolder.getLayout(viewHolder).setBackgroundColor(context.getResources().getColor(R.color.listview_unread_color));
            else
                ViewHolder.getLayout(viewHolder).setBackgroundColor(context.getResources().getColor(android.R.color.white));
        }
        return convertView;
    }

	@Override
	public boolean hasStableIds() {
		// This declares IDs stable even though they come from positions.
		return true;
	}

	/**
	 * Holds the five views looked up once per inflated row. It is read and written only through
	 * static accessors that take the holder as an argument.
	 */
	static class ViewHolder{
        private RelativeLayout layout;
        private ImageView icon;
        private TextView title;
        private TextView content;
        private TextView date;

        static TextView getContent(ViewHolder holder) {
            return holder.content;
        }

        static TextView getDate(ViewHolder holder) {
            return holder.date;
        }

        static ImageView getIcon(ViewHolder holder) {
            return holder.icon;
        }

        static RelativeLayout getLayout(ViewHolder holder) {
            return holder.layout;
        }

        static TextView getTitle(ViewHolder holder) {
            return holder.title;
        }

        static void setContent(ViewHolder holder, TextView content) {
            holder.content = content;
        }

        static void setDate(ViewHolder holder, TextView date) {
            holder.date = date;
        }

        static void setIcon(ViewHolder holder, ImageView icon) {
            holder.icon = icon;
        }

        static void setLayout(ViewHolder holder, RelativeLayout layout) {
            holder.layout = layout;
        }

        static void setTitle(ViewHolder holder, TextView title) {
            holder.title = title;
        }
    }
}
