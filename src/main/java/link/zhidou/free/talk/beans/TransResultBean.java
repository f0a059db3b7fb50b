package link.zhidou.free.talk.beans;

import android.text.TextUtils;

import com.google.gson.Gson;

import i.o0_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import l8.k0_2;

import link.zhidou.appdata.bean.BaseResp;
import link.zhidou.free.talk.base.MApp;
import link.zhidou.translate.engine.Language;
import link.zhidou.zdlibrary.log.LogUtils;

import of.a_2;
import of.b_2;

import qf.d_2;

@b_2(name = "TransResultBean")
public class TransResultBean extends BaseResp{
    @a_2(name = "isLeft2Right")
    public boolean isLeft2Right;

    @a_2(name = "origLanguage")
    public String origLanguage;

    @a_2(name = "transLanguage")
    public String transLanguage;

    @a_2(name = "origText")
    public String origText;

    @a_2(name = "transText")
    public String transText;

    @a_2(name = "createTime", isId = true, autoGen = false)
    public long createTime;

    @a_2(name = "from")
    public String from;

    public TransResultBean() {
        
    }

    /**
     * Null languages are stored as "" and empty texts as "". No field but from is null after
     * construction, and isValid() then reports false for any missing part. This constructor leaves
     * from null.
     */
    public TransResultBean(long createTime, Language orig, Language trans, String origText, String transText, boolean isLeft2Right) {
        super();
        this.createTime = createTime;
        this.origLanguage = orig == null ? "" : orig.name();
        this.transLanguage = trans == null ? "" : trans.name();
        this.origText = TextUtils.isEmpty(origText) ? "" : origText;
        this.transText = TextUtils.isEmpty(transText) ? "" : transText;
        this.isLeft2Right = isLeft2Right;
    }

    /**
     * Same normalisation as the six-argument constructor. from is stored as given, including null.
     */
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
            // Failures are only logged, so the caller cannot tell whether the row was written.
            MApp.get().getDbManager().Y(this);
        } catch (Exception e) {
            LogUtils.d("Translator", "TransResultBean --> save error: " + LogUtils.getCause(e));
        }
    }

    /**
     * A record is valid only if both language names and both texts are non-empty. A null Language
     * passed to a constructor or refresh() makes this false.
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

    /**
     * Language.valueOf throws on "" or an unknown name, so call this only when isValid() is true.
     */
    public Language origLanguage() {
        return Language.valueOf(origLanguage);
    }

    public Language transLanguage() {
        return Language.valueOf(transLanguage);
    }

    private static Gson gson;

    /**
     * Always reports -1, not the number of rows removed.
     */
    public static k0_2<Integer> clear() {
        return k0_2.<Integer>A((emitter) -> {
            MApp.get().getDbManager().b1(TransResultBean.class);
            emitter.onSuccess(-1);
        }).Z0(p9.b_2.c()).E0(o8.a_2.c());
    }

    public static k0_2<Integer> deleteTimeBefore(long validTime) {
        return k0_2.<Integer>A((emitter) -> {
            // The comparison is strict, so a row whose createTime equals validTime is kept.
            int deleted = MApp.get().getDbManager().J1(TransResultBean.class, d_2.e("createTime", "<", validTime));
            emitter.onSuccess(deleted);
        }).Z0(p9.b_2.c()).E0(o8.a_2.c());
    }

    public static k0_2<List<TransResultBean>> load() {
        return k0_2.<List<TransResultBean>>A((emitter) -> {
            List<TransResultBean> result = MApp.get().getDbManager().P0(TransResultBean.class);
            // A null result becomes an empty list, so subscribers never get null.
            if (result == null) {
                result = new ArrayList<>();
            }
            // Sorted in memory, oldest createTime first.
            Collections.sort(result, (o1, o2) -> {
                return Long.compare(o1.createTime, o2.createTime);
            });
            emitter.onSuccess(result);
        }).Z0(p9.b_2.c()).E0(o8.a_2.c());
    }

    /**
     * This leaves the texts null, unlike the constructors and refresh(), which use "". isValid()
     * is false afterwards.
     */
    public void reset() {
        origText = null;
        transText = null;
    }

    /**
     * createTime and from are left unchanged, so the record keeps its id and source tag.
     */
    public void refresh(Language orig, Language trans, String origText, String transText, boolean isLeft2Right) {
        this.origLanguage = orig == null ? "" : orig.name();
        this.transLanguage = trans == null ? "" : trans.name();
        this.origText = TextUtils.isEmpty(origText) ? "" : origText;
        this.transText = TextUtils.isEmpty(transText) ? "" : transText;
        this.isLeft2Right = isLeft2Right;
    }

    public static k0_2<Integer> clear(String flag) {
        return k0_2.<Integer>A((emitter) -> {
            // flag must equal from exactly. Records built without a from value hold null there.
            int deleted = MApp.get().getDbManager().J1(TransResultBean.class, d_2.e("from", "=", flag));
            emitter.onSuccess(deleted);
        }).Z0(p9.b_2.c()).E0(o8.a_2.c());
    }

    public static k0_2<Integer> deleteTimeBefore(long validTime, String flag) {
        return k0_2.<Integer>A((emitter) -> {
            int deleted = MApp.get().getDbManager().J1(TransResultBean.class, d_2.e("createTime", "<", validTime).b(d_2.e("from", "=", flag)));
            emitter.onSuccess(deleted);
        }).Z0(p9.b_2.c()).E0(o8.a_2.c());
    }

    public static k0_2<List<TransResultBean>> load(String flag) {
        return k0_2.<List<TransResultBean>>A((emitter) -> {
            List<TransResultBean> result = MApp.get().getDbManager().L1(TransResultBean.class).u("from", "=", flag).s("createTime", false).e();
            if (result == null) {
                result = new ArrayList<>();
            }
            emitter.onSuccess(result);
        }).Z0(p9.b_2.c()).E0(o8.a_2.c());
    }

    public void delete() {
        try {
            MApp.get().getDbManager().U(this);
        } catch (Exception e) {
            LogUtils.d("Translator", "TransResultBean --> delete error: " + LogUtils.getCause(e));
        }
    }

    public static final String VIDEO_TRANS = "VIDEO_TRANS";

    @o0_2
    @Override
    public String toString() {
        // Created on first use and then reused by every instance.
        if (gson == null) {
            gson = new Gson();
        }
        return gson.toJson(this);
    }
}
