/*
 * Holder object stored in a row view's tag, with static helpers to inflate a row and attach a
 * holder to it, fetch the holder back, and show or hide text views. inflate reuses a tagged holder
 * on a recycled view. Otherwise it builds one reflectively through a constructor that takes a
 * View.
 */
package tiny.lib.misc.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Constructor;

import unnamed.ContextHolder;

public class ViewHolder extends ContextHolder {

    public final View itemView;

    public ViewHolder(View itemView) {
        super(itemView.getContext());
        this.itemView = itemView;
        // Tagging here lets from and inflate find this holder on a recycled view.
        itemView.setTag(this);
    }

    public final View findViewById(int id) {
        return itemView.findViewById(id);
    }

    /**
     * inflate with the parent's context.
     */
    public static <T> T obtain(Class<T> holderClass, View view, ViewGroup parent, int layoutRes) {
        // The cast to T is unchecked; holderClass must be a ViewHolder subclass with a (View)
        // constructor.
        return (T) inflate(holderClass, view, parent.getContext(), parent, layoutRes);
    }

    private static void setVisible(View view, boolean isVisible) {
        if (view != null) {
            view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    public static void setTextOrHide(TextView textView, CharSequence text) {
        if (textView == null) {
            return;
        }

        // Null or empty text hides the view with GONE, so it takes no layout space.
        if (text == null || text.length() == 0) {
            setVisible(textView, false);
        } else {
            textView.setText(text);
            setVisible(textView, true);
        }
    }

    public static void setTextResOrHide(TextView textView, int textRes) {
        if (textView == null) {
            return;
        }

        // Resource id 0 hides the view instead of setting text.
        if (textRes == 0) {
            setVisible(textView, false);
        } else {
            textView.setText(textRes);
            setVisible(textView, true);
        }

    }

    public static ViewHolder inflate(Class holderClass, View view, Context context, ViewGroup viewGroup, int layoutRes) {
        // A recycled view without a tag gets a new holder built around it.
        Object holder = view == null ? null : view.getTag();
        if (view == null) {
            view = LayoutInflater.from(context).inflate(layoutRes, viewGroup, false);
        }

        try {
            if (holder == null) {
                Constructor<?> constructor = holderClass.getDeclaredConstructor(View.class);
                // Allows non-public (View) constructors in holder subclasses.
                constructor.setAccessible(true);
                holder = constructor.newInstance(view);
            }
            assert view != null;
            view.setTag(holder);
        } catch (Exception e) {
            // Reflection failures, such as a missing (View) constructor, surface as an unchecked
            // RuntimeException.
            throw new RuntimeException("Error inflating ExViewHolder", e);
        }

        return (ViewHolder) holder;
    }

    public static ViewHolder from(View view) {
        Object tag = view.getTag();
        if (tag == null) {
            // A tag of another type fails on the cast below with ClassCastException instead.
            throw new NullPointerException("View does not have holder in tag");
        }
        return (ViewHolder)tag;
    }

}
