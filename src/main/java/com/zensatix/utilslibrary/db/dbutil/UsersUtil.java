/*
 * Keeps one process-wide map of known user ids, each marked "1" for active or "0" for inactive,
 * and mirrors it into shared preferences as a string built by MapStringUtil. A login marks every
 * saved id inactive, adds the new id as active, and saves the map. The read methods reload the
 * saved map only when the in-memory map is empty. The active id, with an optional custom path
 * appended, serves as the current user key.
 */
package com.zensatix.utilslibrary.db.dbutil;

import android.text.TextUtils;

import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.db.SharedPreferencesDB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 作用：用户和数据库工具
 */
public class UsersUtil {

    //每条记录所含有的键值对信息，0代表非活动，1代表活动
    private HashMap<String,String> mapUsers = new HashMap<>();

    //静态单例实例
    private static UsersUtil instance = null;

    private UsersUtil(){

    }

    /**
     * 单一实例 获取实例
     * @return
     */
    public static synchronized UsersUtil getInstance() {
        if (null == instance) {
            instance = new UsersUtil();
        }
        return instance;
    }

    /**
     * 在登陆 的时候调用
     * @param userId 需要登陆的id
     */
    public void initOnLogin(String userId){
        // An empty id leaves both the in-memory map and the saved preferences untouched.
        if(TextUtils.isEmpty(userId)){
            return;
        }

        //会去本地读取信息来初始化mapUsers
        String user_id_map_saved = SharedPreferencesDB.getSharedStringData(AppConfig.mContext, SharedPreferencesDB.user_id_map);
        if (user_id_map_saved !=null){
            // Replaces the in-memory map with the saved one, so ids from earlier logins stay
            // listed.
            mapUsers = (HashMap<String, String>) MapStringUtil.transStringToMap(user_id_map_saved);

            //把之前保存的id都设置成非活动0
            Set<String> keySet = mapUsers.keySet();
            // put on a key that already exists changes only its value, not the map's structure, so
            // iterating keySet here does not fail.
            for (String key:keySet) {
                mapUsers.put(key,"0");
            }
        }

        //添加此id，并且设置为1 活动
        mapUsers.put(userId,"1");

        //转换为string再保存到本地
        String s = MapStringUtil.transMapToString(mapUsers);
        SharedPreferencesDB.setSharedStringData(AppConfig.mContext,SharedPreferencesDB.user_id_map,s);
    }

    /**
     * 获取当前用户的键id
     * @return
     */
    public String getCurrentUserId(){

        // Only an empty map triggers a reload, so a map already in memory is never refreshed from
        // preferences.
        if (mapUsers == null || mapUsers.isEmpty()){

            String user_id_map_saved = SharedPreferencesDB.getSharedStringData(AppConfig.mContext, SharedPreferencesDB.user_id_map);
            if (user_id_map_saved ==null){
                return null;
            }
            mapUsers = (HashMap<String, String>) MapStringUtil.transStringToMap(user_id_map_saved);
        }

        Set<String> userIds = mapUsers.keySet();
        for (String key : userIds) {
            // The first "1" found in HashMap iteration order wins; after initOnLogin with a saved
            // map present, that is the id that just logged in.
            if ("1".equals(mapUsers.get(key))){

                String dbPath = SharedPreferencesDB.getSharedStringData(AppConfig.mContext, SharedPreferencesDB.DB_CUSTOMIZE_PATH);
                if(!TextUtils.isEmpty(dbPath)){
                    // The custom path is appended with no separator, so id "42" with path "/v2"
                    // yields "42/v2".
                    key = key + dbPath;
                }
                return key;
            }
        }

        return null;
    }

    /**
     * 获取所有的用户id
     * @return
     */
    public List<String> getAllUserId(){

        if (mapUsers == null || mapUsers.isEmpty()){
            //会去本地读取信息来初始化mapUsers
            String user_id_map_saved = SharedPreferencesDB.getSharedStringData(AppConfig.mContext, SharedPreferencesDB.user_id_map);
            if (user_id_map_saved ==null){
                // null means nothing was ever saved, which callers can tell apart from an empty
                // list.
                return null;
            }
            mapUsers = (HashMap<String, String>) MapStringUtil.transStringToMap(user_id_map_saved);
        }

        List<String> userIdList = new ArrayList<>();

        Set<String> userIds = mapUsers.keySet();
        for (String key : userIds) {
            userIdList.add(key);
        }

        return userIdList;
    }


}
