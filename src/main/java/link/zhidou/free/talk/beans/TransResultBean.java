/*
 * Defines one saved translation record as an xUtils database row, keyed by its creation time in
 * milliseconds. Constructors and refresh() turn null languages and empty texts into empty strings,
 * and isValid() treats those empty fields as incomplete. Instance methods save or delete one row
 * and swallow any error. The static methods return RxJava Singles that query or delete rows on the
 * IO scheduler and deliver the result on the Android main thread. The flag overloads limit each
 * query to rows whose "from" column equals the given source tag.
 */
package link.zhidou.free.talk.beans;

import android.text.TextUtils;

import com.google.gson.Gson;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import link.zhidou.appdata.bean.BaseResp;
import link.zhidou.free.talk.base.MApp;
import link.zhidou.translate.engine.Language;
import link.zhidou.zdlibrary.log.LogUtils;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import org.xutils.db.sqlite.WhereBuilder;

@Table(name = "TransResultBean")
public class TransResultBean extends BaseResp{
    @Column(name = "isLeft2Right")
    public boolean isLeft2Right;

    @Column(name = "origLanguage")
    public String origLanguage;

    @Column(name = "transLanguage")
    public String transLanguage;

    @Column(name = "origText")
    public String origText;

    @Column(name = "transText")
    public String transText;

    /**
     * Primary key supplied by the caller rather than generated, so saveOrUpdate() replaces any
     * earlier row with the same millisecond instead of adding a second row.
     */
    @Column(name = "createTime", isId = true, autoGen = false)
    public long createTime;

    /**
     * Source tag matched by the flag overloads of clear, deleteTimeBefore and load; the two
     * constructors without this argument leave it null, so those rows never match a flag filter.
     */
    @Column(name = "from")
    public String from;

    public TransResultBean() {
        
    }

    public TransResultBean(long createTime, Language orig, Language trans, String origText, String transText, boolean isLeft2Right) {
        super();
        this.createTime = createTime;
        // Stores the enum constant's name so origLanguage() can rebuild it with valueOf; a null
        // language becomes "", which isValid() rejects and valueOf cannot parse.
        this.origLanguage = orig == null ? "" : orig.name();
        this.transLanguage = trans == null ? "" : trans.name();
        this.origText = TextUtils.isEmpty(origText) ? "" : origText;
        this.transText = TextUtils.isEmpty(transText) ? "" : transText;
        this.isLeft2Right = isLeft2Right;
    }

    public TransResultBean(long createTime, Language orig, Language trans, String origText, String transText, boolean isLeft2Right, String from) {
        super();
        this.createTime = createTime;
        this.origLanguage = orig == null ? "" : orig.name();
        this.transLanguage = trans == null ? "" : trans.name();
        this.origText = TextUtils.isEmpty(origText) ? "" : origText;
        this.transText = TextUtils.isEmpty(transText) ? "" : transText;
        this.isLeft2Right = isLeft2Right;
        this.from = from;
    }

    public static final String FREE= "free";
    public static final String VOICE = "voice";
    public static final String VIDEO = "video";

    public void save() {
        try {
            // Inserts a new row or overwrites the one with the same createTime; a database failure
            // is only logged, so callers cannot tell whether the write happened.
            MApp.get().getDbManager().saveOrUpdate(this);
        } catch (Exception e) {
            LogUtils.d("Translator", "TransResultBean --> save error: " + LogUtils.getCause(e));
        }
    }

    /**
     * Returns true only when both language names and both texts are non-empty, e.g. a record built
     * with a null translated Language or cleared by reset() returns false.
     */
    public boolean isValid() {
        if (TextUtils.isEmpty(origLanguage) || TextUtils.isEmpty(transLanguage)) {
            return false;
        }

        if (TextUtils.isEmpty(origText) || TextUtils.isEmpty(transText)) {
            return false;
        }

        return true;
    }

    public Language origLanguage() {
        // Enum valueOf throws IllegalArgumentException on "" or an unknown name, so check
        // isValid() before calling this on a record built with a null language.
        return Language.valueOf(origLanguage);
    }

    public Language transLanguage() {
        return Language.valueOf(transLanguage);
    }

    private static Gson gson;

    /**
     * Removes every row regardless of source and emits the fixed value -1 instead of a row count;
     * an exception thrown in the lambda reaches subscribers as an error.
     */
    public static Single<Integer> clear() {
        return Single.<Integer>create((emitter) -> {
            MApp.get().getDbManager().delete(TransResultBean.class);
            emitter.onSuccess(-1);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static Single<Integer> deleteTimeBefore(long validTime) {
        return Single.<Integer>create((emitter) -> {
            // Emits how many rows have createTime strictly below validTime, e.g. validTime 1000
            // deletes a row at 999 but keeps one at 1000.
            int deleted = MApp.get().getDbManager().delete(TransResultBean.class, WhereBuilder.b("createTime", "<", validTime));
            emitter.onSuccess(deleted);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static Single<List<TransResultBean>> load() {
        return Single.<List<TransResultBean>>create((emitter) -> {
            // A null result from the query is replaced by an empty list, so subscribers always
            // receive a list; it is then sorted by createTime, oldest first.
            List<TransResultBean> result = MApp.get().getDbManager().findAll(TransResultBean.class);
            if (result == null) {
                result = new ArrayList<>();
            }
            Collections.sort(result, (o1, o2) -> {
                return Long.compare(o1.createTime, o2.createTime);
            });
            emitter.onSuccess(result);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public void reset() {
        // Sets the texts to null rather than "", so isValid() then returns false until refresh()
        // supplies new text.
        origText = null;
        transText = null;
    }

    /**
     * Applies the same null and empty normalisation as the constructors but leaves createTime and
     * from unchanged, so a later save() overwrites the same row.
     */
    public void refresh(Language orig, Language trans, String origText, String transText, boolean isLeft2Right) {
        this.origLanguage = orig == null ? "" : orig.name();
        this.transLanguage = trans == null ? "" : trans.name();
        this.origText = TextUtils.isEmpty(origText) ? "" : origText;
        this.transText = TextUtils.isEmpty(transText) ? "" : transText;
        this.isLeft2Right = isLeft2Right;
    }

    public static Single<Integer> clear(String flag) {
        return Single.<Integer>create((emitter) -> {
            int deleted = MApp.get().getDbManager().delete(TransResultBean.class, WhereBuilder.b("from", "=", flag));
            emitter.onSuccess(deleted);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static Single<Integer> deleteTimeBefore(long validTime, String flag) {
        return Single.<Integer>create((emitter) -> {
            // Both conditions must hold, so only rows of the given source older than validTime are
            // removed.
            int deleted = MApp.get().getDbManager().delete(TransResultBean.class, WhereBuilder.b("createTime", "<", validTime).and(WhereBuilder.b("from", "=", flag)));
            emitter.onSuccess(deleted);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static Single<List<TransResultBean>> load(String flag) {
        return Single.<List<TransResultBean>>create((emitter) -> {
            // Filters and orders by createTime inside the database query instead of sorting in
            // memory as load() does.
            List<TransResultBean> result = MApp.get().getDbManager().selector(TransResultBean.class).where("from", "=", flag).orderBy("createTime", false).findAll();
            if (result == null) {
                result = new ArrayList<>();
            }
            emitter.onSuccess(result);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public void delete() {
        try {
            MApp.get().getDbManager().delete(this);
        } catch (Exception e) {
            LogUtils.d("Translator", "TransResultBean --> delete error: " + LogUtils.getCause(e));
        }
    }

    public static final String VIDEO_TRANS = "VIDEO_TRANS";

    @NonNull
    @Override
    public String toString() {
        // A single Gson instance is created on first use and reused by every later call.
        if (gson == null) {
            gson = new Gson();
        }
        return gson.toJson(this);
    }
}
