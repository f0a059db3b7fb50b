/*
 * Passes everything through Intent extras: the starters write both languages and both option
 * lists, and initView reads them back. showSide rebuilds the list for the side being edited and
 * records that side in mSide. pick uses mSide to decide which language to replace, and the other
 * language keeps its incoming value.
 */
package link.zhidou.free.talk.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBinding;

import java.util.ArrayList;
import java.util.List;

import link.zhidou.app.base.BaseActivity;
import link.zhidou.free.talk.R;
import link.zhidou.translate.engine.Language;

/**
 * Picks one of the two languages of a translation pair. The screen lists the languages offered for
 * the side being edited, with the current one checked; the other side can be edited by tapping its
 * tab. A pick ends the screen with RESULT_OK and both languages in the extras
 * {@link #EXTRA_FROM_LANGUAGE} and {@link #EXTRA_TO_LANGUAGE}.
 */
public class LanguageSelectActivity extends BaseActivity<ViewBinding> {
    public static final String EXTRA_FROM_LANGUAGE = "EXTRA_FROM_LANGUAGE";
    public static final String EXTRA_TO_LANGUAGE = "EXTRA_TO_LANGUAGE";
    /**
     * Private keys; only intent() writes them and only initView reads them.
     */
    private static final String EXTRA_SIDE = "EXTRA_SIDE";
    private static final String EXTRA_FROM_LIST = "EXTRA_FROM_LIST";
    private static final String EXTRA_TO_LIST = "EXTRA_TO_LIST";

    /**
     * The current pair starts from the extras and changes only in pick, just before the screen
     * finishes.
     */
    private Language mFrom;
    private Language mTo;
    private List<Language> mFromList;
    private List<Language> mToList;
    /**
     * 0 means the list shows source languages, and any other value shows target languages. pick
     * tests only for 0, and showSide shows the target list for anything but 0.
     */
    private int mSide;
    private TextView mTvFrom;
    private TextView mTvTo;
    private ListView mLvLanguages;

    /**
     * Opens the picker from an activity; side 0 edits the source language, 1 the target.
     */
    public static void startForResult(Activity activity, int requestCode, int side, Language from, Language to,
                                      List<Language> fromList, List<Language> toList) {
        activity.startActivityForResult(intent(activity, side, from, to, fromList, toList), requestCode);
    }

    /**
     * Opens the picker from a fragment, which gets the result in its onActivityResult.
     */
    public static void startForResult(Fragment fragment, int requestCode, int side, Language from, Language to,
                                      List<Language> fromList, List<Language> toList) {
        // requireContext throws if the fragment is not attached.
        fragment.startActivityForResult(intent(fragment.requireContext(), side, from, to, fromList, toList), requestCode);
    }

    private static Intent intent(Context context, int side, Language from, Language to,
                                 List<Language> fromList, List<Language> toList) {
        // The lists are copied into ArrayLists because putExtra needs a Serializable value and
        // List is only an interface. initView casts the single-language extras back from
        // Serializable.
        return new Intent(context, LanguageSelectActivity.class)
                .putExtra(EXTRA_SIDE, side)
                .putExtra(EXTRA_FROM_LANGUAGE, from)
                .putExtra(EXTRA_TO_LANGUAGE, to)
                .putExtra(EXTRA_FROM_LIST, new ArrayList<>(fromList))
                .putExtra(EXTRA_TO_LIST, new ArrayList<>(toList));
    }

    @Override
    public View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_language_select, null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void initView() {
        Intent intent = getIntent();
        // These casts match the types intent() wrote, so the cast lists come back as the
        // ArrayLists put in.
        mFrom = (Language) intent.getSerializableExtra(EXTRA_FROM_LANGUAGE);
        mTo = (Language) intent.getSerializableExtra(EXTRA_TO_LANGUAGE);
        mFromList = (List<Language>) intent.getSerializableExtra(EXTRA_FROM_LIST);
        mToList = (List<Language>) intent.getSerializableExtra(EXTRA_TO_LIST);
        mTvFrom = findViewById(R.id.tvFrom);
        mTvTo = findViewById(R.id.tvTo);
        mLvLanguages = findViewById(R.id.lvLanguages);
        mTvFrom.setText(label(R.string.language_select_from, mFrom));
        mTvTo.setText(label(R.string.language_select_to, mTo));
        findViewById(R.id.ivBack).setOnClickListener(v -> finish());
        mTvFrom.setOnClickListener(v -> showSide(0));
        mTvTo.setOnClickListener(v -> showSide(1));
        mLvLanguages.setOnItemClickListener((parent, view, position, id) -> pick(position));
        // If the side extra is missing, the picker edits the source side.
        showSide(intent.getIntExtra(EXTRA_SIDE, 0));
    }

    private String label(int prefixRes, Language language) {
        // A null language shows only the prefix text.
        return getString(prefixRes) + (language == null ? "" : " " + getString(language.resIdDesc));
    }

    private void showSide(int side) {
        // Exactly one tab is highlighted for side 0 or 1, and neither tab for any other value.
        mSide = side;
        mTvFrom.setSelected(side == 0);
        mTvTo.setSelected(side == 1);
        List<Language> languages = side == 0 ? mFromList : mToList;
        List<String> names = new ArrayList<>();
        for (Language language : languages) {
            names.add(getString(language.resIdDesc));
        }
        // A new adapter is built on each switch, so its rows match the side's list index for
        // index; pick relies on that order.
        mLvLanguages.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        // indexOf uses Language equality. When the current language is not in the list, no row is
        // checked.
        int current = languages.indexOf(side == 0 ? mFrom : mTo);
        if (current >= 0) {
            mLvLanguages.setItemChecked(current, true);
        }
    }

    private void pick(int position) {
        if (mSide == 0) {
            // position indexes the list that showSide built for the same mSide.
            mFrom = mFromList.get(position);
        } else {
            mTo = mToList.get(position);
        }
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_FROM_LANGUAGE, mFrom).putExtra(EXTRA_TO_LANGUAGE, mTo));
        finish();
    }
}
