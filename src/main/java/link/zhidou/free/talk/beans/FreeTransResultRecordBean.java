/*
 * Persists free-talk translation records in the FreeTransResultRecordBean table through the app's
 * xUtils DbManager, mirroring the call-history record but without callType and with an extra
 * filePath column. Static queries and bulk deletes are wrapped in Single.create, so nothing runs
 * until subscription; the query then runs on the io scheduler, and results or DbException errors
 * arrive on the Android main thread. Every types argument is matched against the from column.
 * save, delete and isDuplicateData run synchronously on the caller's thread and only log or print
 * failures. The two-argument deleteTimeBefore deletes from TransResultBean, not from this table.
 */
package link.zhidou.free.talk.beans;

import com.google.gson.Gson;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.xutils.common.util.KeyValue;

import link.zhidou.appdata.bean.BaseResp;
import link.zhidou.free.talk.base.MApp;
import link.zhidou.zdlibrary.log.LogUtils;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import org.xutils.ex.DbException;

import org.xutils.db.sqlite.WhereBuilder;

/**
 * <pre>
 *     desc   : 自由对话翻译 对话实体类
 * </pre>
 */
@Table(name = "FreeTransResultRecordBean")
public class FreeTransResultRecordBean extends BaseResp {
    public static final String RECORD_FREE = "RECORD_FREE_TRANSLATE";
    /**
     * 视频分类
     */
    public static final String VIDEO = "video";
    /**
     * 录音分类
     */
    public static final String VOICE = "voice";
    /**
     * 主键
     */
    @Column(name = "id", isId = true)
    public int id;
    /**
     * 通话开始时间
     */
    @Column(name ="createTime")
    public long createTime;
    /**
     *通话结束时间
     */
    @Column(name ="endTime")
    public long endTime;
    /**
     *通话录音文件名称
     */
    @Column(name ="voiceName")
    public String voiceName;

    @Column(name ="from")
    public String from;

    @Column(name = "origLanguage")
    public String origLanguage;

    @Column(name = "transLanguage")
    public String transLanguage;

    /**
     * Not a column, so it is never stored; it exists only in memory and in toString's JSON.
     */
    public List<TransResultBean> data;

    @Column(name = "TextBean")
    public List<TextBean> textBean;
    /**
     *通话时长字符串
     */
    @Column(name = "voiceDuration")
    public String voiceDuration;
    @Column(name = "textBeanString")
    public String textBeanString;

    @Column(name = "filePath")
    public String filePath;

    /**
     * One Gson for all records, built on first toString; Gson skips static fields, so this never
     * appears in the output.
     */
    private static Gson gson;

    @Column(name = "isLeft2Right")
    public boolean isLeft2Right;

    public FreeTransResultRecordBean(){}

    public FreeTransResultRecordBean(long createTime, long endTime, String voiceName, String from, String origLanguage, String transLanguage) {
        this.createTime = createTime;
        this.endTime = endTime;
        this.voiceName = voiceName;
        this.from = from;
        this.origLanguage = origLanguage;
        this.transLanguage = transLanguage;
    }

    /**
     * Synchronous check on the caller's thread. LIKE without wildcards matches the whole name,
     * ignoring ASCII letter case in SQLite, while % or _ inside voiceName act as wildcards. Two
     * rows at most are fetched because one hit already means true. A DbException is printed and
     * yields false, the same as no match.
     */
    public static boolean isDuplicateData(String voiceName) {
        try {
            List<FreeTransResultRecordBean> all = MApp.get().getDbManager()
                    .selector(FreeTransResultRecordBean.class)
                    .where("voiceName", "like", voiceName)
                    .limit(2)
                    .findAll();
            return all != null && all.size() > 0;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static Single<List<FreeTransResultRecordBean>> load() {
        return Single.<List<FreeTransResultRecordBean>>create(emitter -> {
            // findAll may return null, and onSuccess cannot take null, so the check below turns
            // that into an empty list.
            List<FreeTransResultRecordBean> datas = MApp.get().getDbManager().findAll(FreeTransResultRecordBean.class);
            if (datas == null) {
                datas = new ArrayList<>();
            }
            // 按创建时间升序
            Collections.sort(datas, (first, second) -> Long.compare(first.createTime, second.createTime));
            emitter.onSuccess(datas);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Filters from equal to types. The false descending flag gives oldest first, and a null result
     * becomes an empty list.
     */
    public static Single<List<FreeTransResultRecordBean>> load(final String types) {
        return Single.<List<FreeTransResultRecordBean>>create(emitter -> {
            List<FreeTransResultRecordBean> datas = MApp.get().getDbManager()
                    .selector(FreeTransResultRecordBean.class)
                    .where("from", "=", types)
                    .orderBy("createTime", false)
                    .findAll();
            emitter.onSuccess(datas != null ? datas : new ArrayList<>());
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * saveOrUpdate inserts a new row or updates the one with this id. Exceptions are only logged,
     * so the caller gets no failure signal.
     */
    public void save() {
        try {
            MApp.get().getDbManager().saveOrUpdate(this);
        } catch (Exception e) {
            LogUtils.d("Translator", "TransResultBean --> save error: " + LogUtils.getCause(e));
        }
    }

    /**
     * Deletes the row with this object's id; a failure is only logged.
     */
    public void delete() {
        try {
            MApp.get().getDbManager().delete(this);
        } catch (Exception e) {
            LogUtils.d("Translator", "TransResultBean --> delete error: " + LogUtils.getCause(e));
        }
    }

    /**
     * Rewrites voiceName on the row whose id matches, emitting the rows changed, 0 for an unknown
     * id. Calling and() on the empty builder leaves just the id condition, with the id passed as
     * text.
     */
    public static Single<Integer> updateAData(final String name, final int id) {
        return Single.<Integer>create(emitter -> {
            WhereBuilder where = WhereBuilder.b();
            where.and("id", "=", Integer.toString(id));
            int ret = MApp.get().getDbManager().update(
                    FreeTransResultRecordBean.class,
                    where,
                    new KeyValue("voiceName", name));
            emitter.onSuccess(ret);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Deletes rows whose voiceName equals name exactly and emits the count.
     */
    public static Single<Integer> deleteAData(final String name) {
        return Single.<Integer>create(emitter -> {
            int ret = MApp.get().getDbManager()
                    .delete(FreeTransResultRecordBean.class,
                            WhereBuilder.b("voiceName", "=", name));
            emitter.onSuccess(ret);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
    /**
     * 删除创建时间早于preTime的记录
     */
    public static Single<Integer> deleteTimeBefore(final long preTime) {
        // Strict comparison: with preTime 1000, a row at 999 goes and a row at 1000 stays, in
        // every category.
        return Single.<Integer>create(emitter -> {
            int ret = MApp.get().getDbManager()
                    .delete(FreeTransResultRecordBean.class,
                            WhereBuilder.b("createTime", "<",preTime));
            emitter.onSuccess(ret);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
    /**
     * Deletes one category's rows and emits the count.
     */
    public static Single<Integer> clear(String types) {
        return Single.<Integer>create(emitter -> {
            int ret = MApp.get().getDbManager()
                    .delete(FreeTransResultRecordBean.class,
                            WhereBuilder.b("from", "=", types));
            emitter.onSuccess(ret);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static Single<Integer> clear() {
        return Single.<Integer>create(emitter -> {
            // The delete count is discarded, so subscribers always get -1, not the number removed.
            MApp.get().getDbManager().delete(FreeTransResultRecordBean.class);
            emitter.onSuccess(-1);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Substring match on from, not on any name column: "vid" matches "video", and an empty
     * argument gives "%%", matching every non-null from. Oldest first.
     */
    public static Single<List<FreeTransResultRecordBean>> vagueLoad(String name) {
        return Single.<List<FreeTransResultRecordBean>>create(emitter -> {
            List<FreeTransResultRecordBean> datas = MApp.get().getDbManager()
                    .selector(FreeTransResultRecordBean.class)
                    .where("from", "like", "%" + name + "%")
                    .orderBy("createTime", false)
                    .findAll();
            emitter.onSuccess(datas == null ? new ArrayList<>() : datas);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * 删除TransResultBean中指定分类下、创建时间早于preTime的记录
     */
    public static Single<Integer> deleteTimeBefore(final long preTime, String types) {
        // Targets TransResultBean rows in the given category older than preTime; this table is
        // left untouched.
        return Single.<Integer>create(emitter -> {
            int ret = MApp.get().getDbManager()
                    .delete(TransResultBean.class,
                            WhereBuilder.b("createTime", "<",preTime)
                                    .and(WhereBuilder.b("from","=",types)));
            emitter.onSuccess(ret);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same filter as load(types), but the true descending flag sorts newest first, with an empty
     * list when nothing matches.
     */
    public static Single<List<FreeTransResultRecordBean>> loadData(final String types) {
        return Single.<List<FreeTransResultRecordBean>>create(emitter -> {
            List<FreeTransResultRecordBean> datas = MApp.get().getDbManager()
                    .selector(FreeTransResultRecordBean.class)
                    .where("from","=",types)
                    .orderBy("createTime",true)
                    .findAll();
            emitter.onSuccess(datas == null?new ArrayList<>():datas);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Writes every non-static field, the non-column data list included, as JSON through the lazily
     * created shared Gson.
     */
    @Override
    @NonNull
    public String toString() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson.toJson(this);
    }


    /**
     * One original/translated text pair; unlike the call-history version it carries no direction
     * flag.
     */
    public static class TextBean{
        @Column(name = "origText")
        public String origText;

        @Column(name = "transText")
        public String transText;

        public TextBean(String origText, String transText) {
            this.origText = origText;
            this.transText = transText;
        }
    }

    /**
     * getTextData and setTextData expose the textBean field under a different name.
     */
    public List<TextBean> getTextData() {
        return textBean;
    }

    public void setTextData(List<TextBean> textBean) {
        this.textBean = textBean;
    }

    public String getVoiceName() {
        return voiceName;
    }

    public void setVoiceName(String voiceName) {
        this.voiceName = voiceName;
    }

    /**
     * Since data is not a column, records read back from the table return null here until setData
     * is called.
     */
    public List<TransResultBean> getData() {
        return data;
    }

    public void setData(List<TransResultBean> data) {
        this.data = data;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getOrigLanguage() {
        return origLanguage;
    }

    public void setOrigLanguage(String origLanguage) {
        this.origLanguage = origLanguage;
    }

    public String getTransLanguage() {
        return transLanguage;
    }

    public void setTransLanguage(String transLanguage) {
        this.transLanguage = transLanguage;
    }

    public String getVoiceDuration() {
        return voiceDuration;
    }

    public void setVoiceDuration(String voiceDuration) {
        this.voiceDuration = voiceDuration;
    }

    public String getTextBeanString() {
        return textBeanString;
    }

    public void setTextBeanString(String textBeanString) {
        this.textBeanString = textBeanString;
    }

    /**
     * Plain accessor for the filePath column, which only this record type has.
     */
    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
