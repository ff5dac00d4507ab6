/*
 * Stores and reads data in one SQLite file through SQLiteOpenHelper. A login table holds name,
 * password, progress and a lastTime stamp. The word and sent tables hold content rows, read by
 * column position into OneItemBean: column 0 is id, 1 is the vivens text, 2 the chinese text, 3
 * audio and 4 attr. The hard, mark, collect and good tables point at content rows through resId.
 * Each data method opens the database, runs its statements, and closes the cursor and database
 * before it returns, so no connection is held between calls. Adding or removing hard, mark or
 * collect entries also updates lastTime through setUserLastTime.
 */
package com.quavador.weiyu.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.quavador.weiyu.bean.OneItemBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WYDB extends SQLiteOpenHelper {
    private String tag = "WYDB";
    /**
     * Table names are public static values joined straight into SQL text by the queries below, so
     * each one must remain a valid table identifier.
     */
    public static String loginTableName = "login";
    public static String sentTableName = "sent";
    public static String wordTableName = "word";
    public static String collectTableName = "collect";
    public static String markTableName = "mark";
    public static String hardTableName = "hard";
    public static String goodTableName = "good";


    /**
     * The file name is fixed here, so every instance reads and writes wydb.db at the given
     * version.
     */
    public WYDB(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, "wydb.db", null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        Log.d(tag, "onCreate");

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }

    /**
     * Returns 1 when at least one login row matches both name and password, and 0 otherwise. There
     * is a single moveToNext, so duplicate rows still count as 1. String.valueOf turns a null
     * argument into the text "null".
     */
    public int login(String name, String pass) {
        Log.d(tag, "login == =");

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from " + loginTableName + " where name=? and pass=?",
                new String[]{String.valueOf(name), String.valueOf(pass)});
        int len = 0;
        if (cursor.moveToNext()) {
            len++;

        }
        cursor.close();
        db.close();
        return len;
    }

    /**
     * Inserts a login row when no row matches name and password; otherwise it updates that row's
     * progress through setUserIndex. The return value has two meanings: the new row id (or -1 on
     * failure) from insert, or the number of rows updated. Example: the first call for a user
     * returns a row id; a repeat call with progress 5 returns the matched-row count, normally 1.
     */
    public long saveUser(String name, String pass, int progress) {

        Log.d(tag, "saveUser");
        SQLiteDatabase db = getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("pass", pass);
        values.put("progress", progress);
        Cursor cursor = db.rawQuery("select * from " + loginTableName + " where name=? and pass=?",
                new String[]{String.valueOf(name), String.valueOf(pass)});
        int len = 0;
        long resLong = 0;
        if (cursor.moveToNext()) {
            len++;

        }
        cursor.close();
        if (len == 0) {
            resLong = db.insert(loginTableName, null, values);
        } else {
            resLong = setUserIndex(name, pass, progress);
        }
        db.close();
        return resLong;
    }

    /**
     * 设置用户的流程进度
     *
     * @param name
     * @param pass
     * @param index
     * @return
     */
    public int setUserIndex(String name, String pass, int index) {
        Log.d(tag, "setUserIndex===========");
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("progress", index);
        String whereSql = "name=? AND pass=?";
        Log.d("setuserIndex", whereSql);
        // Rows match only when name and password are both equal. The result is the number of rows
        // changed, and 0 when no such user exists.
        int resInt = db.update(loginTableName, values, whereSql,
                new String[]{String.valueOf(name), String.valueOf(pass)});
        db.close();
        return resInt;
    }

    /**
     * 获取用户当前流程进度
     *
     * @param name
     * @param pass
     * @return
     */
    public int getUserIndex(String name, String pass) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select  progress from " + loginTableName
                + " where name=? and pass=? limit 1", new String[]{String.valueOf(name), String.valueOf(pass)});
        // Stays 0 when no row matches, so a missing user looks the same as a stored progress of 0.
        // With limit 1, the loop reads at most one row.
        int progress = 0;
        while (cursor.moveToNext()) {
            progress = cursor.getInt(0);
        }
        Log.d("getUserIndex ---", progress + "");
        cursor.close();
        db.close();
        return progress;
    }

    /**
     * 获取用户最近一次学习的时间
     *
     * @param name
     * @param pass
     * @return
     */
    public String getUserLastTime(String name, String pass) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select  lastTime from " + loginTableName
                + " where name=? and pass=? limit 1", new String[]{String.valueOf(name), String.valueOf(pass)});
        // Stays the empty string when no user matches. A matched row whose lastTime is NULL gives
        // null from getString instead.
        String lastTime = "";
        while (cursor.moveToNext()) {
            lastTime = cursor.getString(0);
        }
        cursor.close();
        db.close();
        return lastTime;
    }

    /**
     * 设置用户学习的时间，
     */
    public void setUserLastTime() {
        Log.d("setUserLastTime---", "===============");
        SQLiteDatabase db = getWritableDatabase();
        // Formats the device's current time with the pattern yyyy-MM-dd HH:mm:ss in the default
        // time zone. Because the fields are fixed-width, the stored strings sort in time order.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date();
        String currentTime = formatter.format(curDate);
        ContentValues values = new ContentValues();
        values.put("lastTime", currentTime);
        // With no where clause, every row of the login table gets the same lastTime. After
        // clearLoginAndSaveTable the table holds one row, so this then touches only that user.
        int res = db.update(loginTableName, values, null, null);
        Log.d("setUserLastTime---currentTime:" + currentTime, "===============res:" + res);

        db.close();

    }

    /**
     * Loads one sentence by id, reading columns 1 to 4 by position. A row with that id must exist:
     * otherwise moveToFirst leaves the cursor off any row and the getString calls throw. bean.id
     * is taken from the argument and type is left unset.
     */
    public OneItemBean getOneResource(int resId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from " + sentTableName + " where id=" + resId, null);
        cursor.moveToFirst();
        String VVText = cursor.getString(1);
        String CNText = cursor.getString(2);
        String audio = cursor.getString(3);
        String attr = cursor.getString(4);
        cursor.close();
        db.close();
        Log.d(tag, "VVText=" + VVText);
        Log.d(tag, "CNText=" + CNText);
        Log.d(tag, "audio=" + audio);
        OneItemBean bean = new OneItemBean();
        bean.id = resId;
        bean.VVText = VVText;
        bean.CNText = CNText;
        bean.audio = audio;
        bean.attr = attr;

        return bean;
    }

    /**
     * Reads every sentence row with no filter or ORDER BY, so the order is whatever SQLite
     * returns. The type field is not set on these beans.
     */
    public ArrayList<OneItemBean> getAllResources() {
        Log.d(tag, "getAllResources ");
        ArrayList<OneItemBean> result = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from " + sentTableName, null);
        while (cursor.moveToNext()) {
            OneItemBean bean = new OneItemBean();
            bean.id = cursor.getInt(0);
            bean.VVText = cursor.getString(1);
            bean.CNText = cursor.getString(2);
            bean.audio = cursor.getString(3);
            bean.attr = cursor.getString(4);
            result.add(bean);
        }
        Log.d("getAllResource ---", result.size() + "");
        cursor.close();
        db.close();
        return result;
    }

    /**
     * 根据字段的属性值寻找所有数据
     *
     * @param attr
     * @param limitLen
     * @return
     */
    public ArrayList<OneItemBean> getResourcesByType(String attr, int limitLen) {

        Log.d(tag, "getResourcesByType ");
        ArrayList<OneItemBean> result = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from " + wordTableName + " where attr=?",
                new String[]{String.valueOf(attr)});
        while (cursor.moveToNext()) {
            OneItemBean bean = new OneItemBean();
            bean.id = cursor.getInt(0);
            bean.VVText = cursor.getString(1);
            bean.CNText = cursor.getString(2);
            bean.audio = cursor.getString(3);
            bean.attr = cursor.getString(4);
            // type records which table the bean came from, since no other field on the bean names
            // it.
            bean.type = "word";
            result.add(bean);
            Log.d("get res list by type", "id:" + bean.id + "word :" + attr);
        }
        cursor.close();
        // Sentences are gathered in a separate list and appended after all words, so words always
        // come first and limit trims sentences before words. Example: 3 matching words, 4 matching
        // sentences and limitLen 5 give the 3 words followed by 2 sentences.
        ArrayList<OneItemBean> sentList = new ArrayList<>();
        cursor = db.rawQuery("select * from " + sentTableName + " where attr=?",
                new String[]{String.valueOf(attr)});
        while (cursor.moveToNext()) {
            OneItemBean bean = new OneItemBean();
            bean.id = cursor.getInt(0);
            bean.VVText = cursor.getString(1);
            bean.CNText = cursor.getString(2);
            bean.audio = cursor.getString(3);
            bean.attr = cursor.getString(4);
            bean.type = "sent";
            sentList.add(bean);
            Log.d("get res list by type", "id:" + bean.id + "sent :" + attr);
        }
        cursor.close();
        result.addAll(sentList);
        db.close();
        return limit(result, limitLen);
    }

    /**
     * At most limitLen of the results, words first.
     */
    private static ArrayList<OneItemBean> limit(ArrayList<OneItemBean> result, int limitLen) {
        // Copies the prefix into a new list instead of returning the subList view. When the size
        // does not exceed limitLen, the same list object comes back. limitLen 0 gives an empty
        // list. A negative limitLen passes the size test, and then subList throws.
        return result.size() > limitLen ? new ArrayList<>(result.subList(0, limitLen)) : result;
    }

    /**
     * 根据中文内容模糊查找所有数据
     *
     * @param attr
     * @param limitLen
     * @return
     */
    public ArrayList<OneItemBean> getResourcesByContent(String attr, int limitLen) {

        Log.d(tag, "getResourcesByContent ");
        Log.d("attr:---",attr);
        ArrayList<OneItemBean> result = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Matches the chinese column as a substring, because attr is wrapped as %attr%: attr "ab"
        // matches "xaby". Any % or _ inside attr acts as a LIKE wildcard, and an empty attr
        // matches every row.
        Cursor cursor = db.rawQuery("select * from " + wordTableName + " where chinese like ?",
                new String[]{"%" + attr + "%"});
        while (cursor.moveToNext()) {
            OneItemBean bean = new OneItemBean();
            bean.id = cursor.getInt(0);
            bean.VVText = cursor.getString(1);
            bean.CNText = cursor.getString(2);
            bean.audio = cursor.getString(3);
            bean.attr = cursor.getString(4);
            bean.type = "word";
            result.add(bean);
        }
        cursor.close();
        ArrayList<OneItemBean> sentList = new ArrayList<>();
        cursor = db.rawQuery("select * from " + sentTableName + " where chinese like ?",
                new String[]{"%" + attr + "%"});
        while (cursor.moveToNext()) {
            OneItemBean bean = new OneItemBean();
            bean.id = cursor.getInt(0);
            bean.VVText = cursor.getString(1);
            bean.CNText = cursor.getString(2);
            bean.audio = cursor.getString(3);
            bean.attr = cursor.getString(4);
            bean.type = "sent";
            sentList.add(bean);
        }
        cursor.close();
        db.close();
        // As in getResourcesByType, all words come before all sentences when limit trims the tail.
        result.addAll(sentList);
        Log.d("result len",""+result.size());
        return limit(result, limitLen);
    }

    /**
     * 获取所有的难句id
     *
     * @return
     */
    public List<Integer> getAllHardIds() {
        Log.d(tag, "getAllHardIds ");
        List<Integer> result = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from " + hardTableName, null);

        // Takes column index 1 of each hard row as the id, in table order. A resId added several
        // times by addOneHard appears several times.
        while (cursor.moveToNext()) {
            result.add(cursor.getInt(1));
        }

        cursor.close();
        db.close();
        return result;
    }

    /**
     * 获取所有考察数据
     * @param checkNum
     * @return
     */
    public ArrayList<OneItemBean> getCheckResources(int checkNum) {
        Log.d(tag, "getCheckResources ");
        ArrayList<OneItemBean> result = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // The LIMIT is one more than checkNum: checkNum 10 returns up to 11 sentences, taken from
        // the start of the table with no ordering.
        checkNum++;
        Cursor cursor = db.rawQuery("select * from " + sentTableName + "  LIMIT " + checkNum, null);
        while (cursor.moveToNext()) {
            OneItemBean bean = new OneItemBean();
            bean.id = cursor.getInt(0);
            bean.VVText = cursor.getString(1);
            bean.CNText = cursor.getString(2);
            bean.audio = cursor.getString(3);
            bean.attr = cursor.getString(4);
            result.add(bean);
        }
        Log.d("getCheckResources ---", result.size() + "");
        cursor.close();
        db.close();
        return result;
    }

    /**
     * 获取所有的难句
     *
     * @return
     */
    public ArrayList<OneItemBean> getAllHards() {
        Log.d(tag, "getAllHards ");
        ArrayList<OneItemBean> result = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // The inner join keeps only hard entries whose resId exists in sent. A sentence recorded
        // twice in hard comes back twice.
        Cursor cursor = db.rawQuery("select res.id,res.vivens,res.chinese,res.audio,res.attr from "
                + sentTableName + " as res, " + hardTableName + " as hard where res.id=hard.resId", null);

        while (cursor.moveToNext()) {
            OneItemBean bean = new OneItemBean();
            bean.id = cursor.getInt(0);
            bean.VVText = cursor.getString(1);
            bean.CNText = cursor.getString(2);
            bean.audio = cursor.getString(3);
            bean.attr = cursor.getString(4);
            result.add(bean);
        }
        cursor.close();
        db.close();
        return result;
    }

    /**
     * 获取的难句的ID
     *
     * @param limitLen
     * @return
     */
    public List<Integer> getPartHards(int limitLen) {
        Log.d(tag, "getPartHards ");
        int count = 0;
        List<Integer> result = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from " + hardTableName, null);
        // The count check runs after each add, so at least one id is returned whenever the table
        // has rows. limitLen 0 or a negative value still yields one id, and limitLen 3 on 5 rows
        // yields the first 3.
        while (cursor.moveToNext()) {
            result.add(cursor.getInt(1));
            count++;
            if (count >= limitLen) {
                break;
            }
        }
        cursor.close();
        db.close();
        return result;
    }

    /**
     * 添加难句
     *
     * @param resId
     * @return
     */
    public long addOneHard(int resId) {
        Log.d(tag, "addOneHard ");
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("resId", resId);
        // There is no duplicate check, so the same resId can be inserted again. insert returns the
        // new row id, or -1 on failure.
        long resLong = db.insert(hardTableName, null, values);

        db.close();
        // Runs after db.close, so the timestamp update opens its own database. It stamps lastTime
        // on every login row.
        setUserLastTime();
        return resLong;
    }

    /**
     * 移除一个难句
     *
     * @param resId
     * @return
     */

    public long removeOneHard(int resId) {
        Log.d(tag, "removeOneHard ");
        String[] whereArgs = new String[]{String.valueOf(resId)};
        SQLiteDatabase db = getWritableDatabase();
        // Deletes every hard row with that resId and returns how many were removed. lastTime is
        // stamped even when the count is 0.
        long resLong = db.delete(hardTableName, "resId=?", whereArgs);
        db.close();

        setUserLastTime();
        return resLong;
    }

    /**
     * 获取所有的收藏
     *
     * @return
     */
    public ArrayList<OneItemBean> getAllCollects() {
        Log.d(tag, "getAllCollects ");
        ArrayList<OneItemBean> result = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // bean.id holds the collect row id and bean.resId holds the word id. The resType filter
        // stops word ids from joining against sent rows. Each group is sorted newest first by
        // collect.id, but the sentence group is appended after all words, so the whole list is not
        // newest first.
        Cursor cursor = db.rawQuery("select collect.id,res.id,res.vivens,res.chinese,res.audio,res.attr from "
                + wordTableName + " as res, " + collectTableName + " as collect where res.id=collect.resId and collect.resType = 'word' order by collect.id desc", null);

        while (cursor.moveToNext()) {
            OneItemBean bean = new OneItemBean();
            bean.id = cursor.getInt(0);
            bean.resId = cursor.getInt(1);
            bean.VVText = cursor.getString(2);
            bean.CNText = cursor.getString(3);
            bean.audio = cursor.getString(4);
            bean.attr = cursor.getString(5);
            bean.type = "word";
            result.add(bean);
        }
        cursor.close();
        ArrayList<OneItemBean> sentList = new ArrayList<>();
        cursor = db.rawQuery("select collect.id,res.id,res.vivens,res.chinese,res.audio,res.attr from "
                + sentTableName + " as res, " + collectTableName + " as collect where res.id=collect.resId and collect.resType = 'sent' order by collect.id desc", null);

        while (cursor.moveToNext()) {
            OneItemBean bean = new OneItemBean();
            bean.id = cursor.getInt(0);
            bean.resId = cursor.getInt(1);
            bean.VVText = cursor.getString(2);
            bean.CNText = cursor.getString(3);
            bean.audio = cursor.getString(4);
            bean.attr = cursor.getString(5);
            bean.type = "sent";
            sentList.add(bean);
        }
        cursor.close();
        result.addAll(sentList);
        db.close();
        return result;
    }

    /**
     * 获取所有的收藏的id
     *
     * @return
     */

    public List<String> getAllCollectIds() {
        Log.d(tag, "getAllCollectIds ");
        List<String> result = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from " + collectTableName, null);

        while (cursor.moveToNext()) {
            // Builds a key from the resType and resId columns: resType "word" with resId 12 gives
            // "word12". This way a word and a sentence with the same id produce different keys.
            result.add(cursor.getString(2)+cursor.getInt(1));
        }

        cursor.close();
        db.close();
        return result;
    }

    /**
     * 加入收藏
     *
     * @param resId
     * @return
     */

    public long addOneCollect(int resId, String type) {
        Log.d(tag, "addOneCollect ");
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("resId", resId);
        values.put("resType", type);
        // There is no duplicate check. A null type is stored as NULL, and such a row then matches
        // neither join in getAllCollects.
        long resLong = db.insert(collectTableName, null, values);

        db.close();
        setUserLastTime();
        return resLong;
    }

    /**
     * 取消收藏
     *
     * @param resId
     * @return
     */

    public long removeOneCollect(int resId, String type) {
        Log.d(tag, "removeOneCollect ");
        SQLiteDatabase db = getWritableDatabase();
        String whereSql = "resId=? AND resType=?";
        // Removes every row with that resId and type. String.valueOf turns a null type into
        // "null", which does not match a stored NULL.
        long resLong = db.delete(collectTableName, whereSql,
                new String[]{String.valueOf(resId), String.valueOf(type)});
        db.close();
        setUserLastTime();
        return resLong;
    }

    /**
     * 获取所有的mark
     *
     * @return
     */

    public ArrayList<OneItemBean> getAllMarks() {
        Log.d(tag, "getAllMarks ");
        ArrayList<OneItemBean> result = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // The join is against sent only, so marks resolve to sentences. bean.id is the mark row
        // id, which removeOneMarkById takes; resId is the sentence id, which removeOneMark takes.
        Cursor cursor = db.rawQuery("select mark.id,res.id,res.vivens,res.chinese,res.audio,res.attr from "
                + sentTableName + " as res, " + markTableName + " as mark where res.id=mark.resId order by mark.id desc", null);

        while (cursor.moveToNext()) {
            OneItemBean bean = new OneItemBean();
            bean.id = cursor.getInt(0);
            bean.resId = cursor.getInt(1);
            bean.VVText = cursor.getString(2);
            bean.CNText = cursor.getString(3);
            bean.audio = cursor.getString(4);
            bean.attr = cursor.getString(5);
            result.add(bean);
        }
        cursor.close();
        db.close();
        return result;
    }

    /**
     * 获取所有mark的id
     *
     * @return
     */
    public List<Integer> getAllMarkIds() {
        Log.d(tag, "getAllMarkIds ");
        List<Integer> result = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from " + markTableName, null);

        while (cursor.moveToNext()) {
            result.add(cursor.getInt(1));
        }
        cursor.close();
        db.close();
        return result;
    }


    /**
     * 获取部分mark的id
     *
     * @param limitLen
     * @return
     */

    public List<Integer> getPartMarks(int limitLen) {
        Log.d(tag, "getPartMarks ");
        int count = 0;
        List<Integer> result = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from " + markTableName, null);
        // Same rule as getPartHards: limitLen 0 still returns one id when any mark exists.
        while (cursor.moveToNext()) {
            result.add(cursor.getInt(1));
            count++;
            if (count >= limitLen) {
                break;
            }
        }
        cursor.close();
        db.close();
        return result;
    }

    /**
     * 加入mark
     *
     * @param resId
     * @return
     */
    public long addOneMark(int resId) {
        Log.d(tag, "addOneMark ");
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("resId", resId);
        long resLong = db.insert(markTableName, null, values);

        db.close();
        setUserLastTime();
        return resLong;
    }

    /**
     * 从mark中删除
     *
     * @param resId
     * @return
     */

    public long removeOneMark(int resId) {
        Log.d(tag, "removeOneMark ");
        String[] whereArgs = new String[]{String.valueOf(resId)};
        SQLiteDatabase db = getWritableDatabase();
        // Removes every mark for the sentence, unlike removeOneMarkById, which removes a single
        // mark row.
        long resLong = db.delete(markTableName, "resId=?", whereArgs);
        db.close();
        setUserLastTime();
        return resLong;
    }

    /**
     * 根据id从mark中删除
     *
     * @param id
     * @return
     */
    public long removeOneMarkById(int id) {
        Log.d(tag, "removeOneMarkById ");
        String[] whereArgs = new String[]{String.valueOf(id)};
        SQLiteDatabase db = getWritableDatabase();
        // Unlike removeOneMark, this does not stamp lastTime.
        long resLong = db.delete(markTableName, "id=?", whereArgs);
        db.close();
        return resLong;
    }

    /**
     * 添加点赞
     *
     * @param resId
     * @return
     */
    public long addOneGood(int resId) {
        Log.d(tag, "addOneGood ");
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("resId", resId);
        // Adding a like does not update lastTime, and no method here deletes from this table.
        // Repeated calls insert repeated rows.
        long resLong = db.insert(goodTableName, null, values);

        db.close();
        return resLong;
    }

    /**
     * 获取所有点赞的id
     *
     * @return
     */
    public List<Integer> getGoodIds() {
        Log.d(tag, "getGoodIds ");
        List<Integer> result = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from " + goodTableName, null);

        while (cursor.moveToNext()) {
            result.add(cursor.getInt(1));
        }

        cursor.close();
        db.close();
        return result;
    }

    /**
     * 清除登录表并写入新的用户记录
     *
     * @param name
     * @param pass
     * @param index
     * @return
     */
    public long clearLoginAndSaveTable(String name, String pass, int index) {
        Log.d(tag, "clearLoginTable ");
        SQLiteDatabase db = getWritableDatabase();
        // An empty where clause deletes every login row, and the deleted count is only logged. The
        // insert runs next, so on success the table holds just this user. The return value is the
        // new row id, or -1.
        long resLong1 = db.delete(loginTableName, "", null);
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("pass", pass);
        values.put("progress", index);
        long resLong2 = db.insert(loginTableName, null, values);
        db.close();
        Log.d("delete login", "" + resLong1);
        Log.d("insert login", "" + resLong2);
        return resLong2;
    }

    /**
     * 清除难句表
     *
     * @return
     */
    public long clearHardTable() {
        Log.d(tag, "clearHardTable ");
        SQLiteDatabase db = getWritableDatabase();
        // An empty where clause deletes every row, and the return value is the number removed.
        long resLong = db.delete(hardTableName, "", null);
        db.close();
        return resLong;
    }

    /**
     * 清除mark表
     *
     * @return
     */

    public long clearMarkTable() {
        Log.d(tag, "clearMarkTable ");
        SQLiteDatabase db = getWritableDatabase();
        // Deletes every mark row and returns the count. lastTime is not stamped.
        long resLong = db.delete(markTableName, "", null);
        db.close();
        return resLong;
    }

    /**
     * 清除收藏表
     *
     * @return
     */

    public long clearCollectTable() {
        Log.d(tag, "clearCollectTable ");
        SQLiteDatabase db = getWritableDatabase();
        // Deletes every collect row and returns the count. lastTime is not stamped.
        long resLong = db.delete(collectTableName, "", null);
        db.close();
        return resLong;
    }

    /**
     * 插入一批数据sql
     */
    public void insertBatchTable(List<String> sqls) {
        Log.d(tag, "insertBatchTable ------");
        SQLiteDatabase db = getWritableDatabase();
        // All statements run in one transaction. If any execSQL throws, setTransactionSuccessful
        // is skipped and endTransaction rolls back every statement, including those that already
        // ran. The exception is printed and not rethrown, so the caller gets no signal. An empty
        // list just opens, commits nothing and closes.
        db.beginTransaction();
        try {
            for (String sql : sqls) {
                Log.d("one sql ", sql);
                db.execSQL(sql);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();

        }
    }

    /**
     * 获取收藏
     *
     * @return
     */
    public JSONArray getAllCollectObjs() {
        Log.d(tag, "getAllCollectObjs");
        JSONArray result = new JSONArray();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from " + collectTableName, null);
        while (cursor.moveToNext()) {
            JSONObject obj = new JSONObject();

            try {
                // res_id is written as a string, not a number, and res_type comes from column 2. A
                // JSONException skips only that row's object.
                obj.put("res_id", String.valueOf(cursor.getInt(1)));
                obj.put("res_type", cursor.getString(2));
                result.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        db.close();
        return result;
    }


}
