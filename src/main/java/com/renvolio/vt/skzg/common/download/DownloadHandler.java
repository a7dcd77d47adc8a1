/*
 * Keeps two JSON-encoded lists of chapter IDs for each course, where a course is the module plus
 * parentId tag: one list for downloads in progress and one for finished downloads, both held in an
 * XmlUtil store named "download_info". Every public method builds a key from the tag and a suffix,
 * reads the whole list through getList, changes it in memory and writes it back with putList. Each
 * change is therefore a full read-modify-write of one stored string. Adds skip IDs already
 * present, so each list holds each ID at most once.
 */
package com.renvolio.vt.skzg.common.download;

import com.renvolio.vt.skzg.util.Util;
import com.renvolio.vt.skzg.util.ValidatorUtil;
import com.renvolio.vt.skzg.util.XmlUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载记录：按课程（module + parentId）记下正在下载和已下载的章节ID，存在本地
 */
public class DownloadHandler {

    /**
     * The suffixes keep the two lists of one course under separate keys; e.g. a tag T gives the
     * keys T_downloading and T_downloaded.
     */
    private static final String DOWNLOADING = "_downloading";
    private static final String DOWNLOADED = "_downloaded";

    /**
     * Created on the first getInstance call and shared after that.
     */
    private static DownloadHandler downloadHandler;
    private XmlUtil xmlUtil;

    private DownloadHandler() {
        xmlUtil = new XmlUtil("download_info");
    }

    public static DownloadHandler getInstance() {
        if (downloadHandler == null) {
            downloadHandler = new DownloadHandler();
        }
        return downloadHandler;
    }

    /**
     * 该课程正在下载的章节ID
     */
    public List<String> getDownloadingListByParent(String module, String parentId) {
        return getList(Util.generateModuleAndParentIdTag(module, parentId) + DOWNLOADING);
    }

    /**
     * 该课程已下载完成的章节ID
     */
    public List<String> getDownloadedListByParent(String module, String parentId) {
        return getList(Util.generateModuleAndParentIdTag(module, parentId) + DOWNLOADED);
    }

    /**
     * 开始下载时记下
     */
    public void addDownloadingInfoByParent(String module, String parentId, String keyId) {
        String key = Util.generateModuleAndParentIdTag(module, parentId) + DOWNLOADING;
        List<String> list = getList(key);
        if (!list.contains(keyId)) {
            list.add(keyId);
            putList(key, list);
        }
    }

    /**
     * 下载完成：从正在下载移到已下载
     */
    public void addDownloadedInfoByParent(String module, String parentId, String keyId) {
        // Removing first keeps a finished chapter from sitting in both lists; an ID that was never
        // in the downloading list is simply not found there.
        removeDownloadingInfoByParent(module, parentId, keyId);
        String key = Util.generateModuleAndParentIdTag(module, parentId) + DOWNLOADED;
        List<String> list = getList(key);
        if (!list.contains(keyId)) {
            list.add(keyId);
            putList(key, list);
        }
    }

    /**
     * 任务删除：不再算正在下载
     */
    public void removeDownloadingInfoByParent(String module, String parentId, String keyId) {
        String key = Util.generateModuleAndParentIdTag(module, parentId) + DOWNLOADING;
        List<String> list = getList(key);
        // List.remove(Object) returns false when the ID is absent, and nothing is written back in
        // that case.
        if (list.remove(keyId)) {
            putList(key, list);
        }
    }

    /**
     * A stored value that fails ValidatorUtil.isValidString, or JSON that parses to null, yields a
     * new empty ArrayList, so callers can always add to the result.
     */
    private List<String> getList(String key) {
        String json = xmlUtil.getString(key);
        List<String> list = null;
        if (ValidatorUtil.isValidString(json)) {
            list = new Gson().fromJson(json, new TypeToken<List<String>>() {
            }.getType());
        }
        return list == null ? new ArrayList<String>() : list;
    }

    private void putList(String key, List<String> list) {
        xmlUtil.put(key, new Gson().toJson(list));
    }
}
