package link.zhidou.zdwidget.popup;

import android.app.Dialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * A dialog listing entries, one of which may be marked as selected. A tap hands the entry to the
 * item click listener; the dialog closes unless the listener returns true.
 */
public class SimpleListDialog extends Dialog {
    private final List<Entry> mEntries = new ArrayList<>();
    private OnItemClickListener mItemClickListener;

    public SimpleListDialog(Context context) {
        super(context);
    }

    /**
     * Replaces the listed entries.
     */
    public SimpleListDialog setMessage(Entry[] entries) {
        mEntries.clear();
        mEntries.addAll(Arrays.asList(entries));
        return this;
    }

    /**
     * Drops every listed entry equal to the given one (same text and feedback object).
     */
    public SimpleListDialog removeMessage(Entry entry) {
        while (mEntries.remove(entry)) {
            // removes all equal entries
        }
        return this;
    }

    public SimpleListDialog setItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
        return this;
    }

    @Override
    public void show() {
        ListView listView = new ListView(getContext());
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        List<String> texts = new ArrayList<>();
        for (Entry entry : mEntries) {
            texts.add(entry.displayText);
        }
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, texts));
        for (int i = 0; i < mEntries.size(); i++) {
            listView.setItemChecked(i, mEntries.get(i).selected);
        }
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (mItemClickListener == null || !mItemClickListener.onItemClick(this, position, mEntries.get(position))) {
                dismiss();
            }
        });
        setContentView(listView);
        super.show();
    }

    /**
     * Called with the dialog, the position and the tapped entry; returning true keeps the dialog
     * open.
     */
    public interface OnItemClickListener {
        boolean onItemClick(SimpleListDialog dialog, int position, Entry entry);
    }

    /**
     * One listed line: the text shown, the object handed back on a tap, and whether it is the
     * current choice. Entries are equal when text and object are; the selected mark is ignored.
     */
    public static class Entry {
        public final String displayText;
        public final Object feedbackObj;
        public boolean selected;

        public Entry(String displayText, Object feedbackObj, boolean selected) {
            this.displayText = displayText;
            this.feedbackObj = feedbackObj;
            this.selected = selected;
        }

        public Entry(String displayText, Object feedbackObj) {
            this(displayText, feedbackObj, false);
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Entry)) {
                return false;
            }
            Entry other = (Entry) o;
            return Objects.equals(displayText, other.displayText) && Objects.equals(feedbackObj, other.feedbackObj);
        }

        @Override
        public int hashCode() {
            return Objects.hash(displayText, feedbackObj);
        }
    }
}
