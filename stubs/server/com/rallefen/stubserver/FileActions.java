/*
 * Stand-in for the app's backend, modules "chat"/"common" (files): uploads store the bytes, and
 * downloads serve them back by id (downloadFile, also over plain HTTP and as GET for the image
 * loaders) or by name (downFile), honouring "Range: bytes=n-" with 206.
 */
package com.rallefen.stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class FileActions {

    private FileActions() {
    }

    static void register(ActionRegistry r) {
        r.json("doc", "uploadFile", FileActions::uploadFile);
        r.json("doc", "uploadFiles", FileActions::uploadFiles);
        r.raw("doc", "downloadFile", FileActions::downloadFile);
        r.raw("doc", "downFile", FileActions::downFile);
    }

    /** uploadFile(typeId, files...) -> UploadFileBean {fileNames: [{fileName, fileNameThum}]} (chat). */
    static Reply uploadFile(Request req) {
        List<Map<String, Object>> names = new ArrayList<>();
        for (Request.Upload u : nonEmpty(req.files("files"))) {
            Store.StoredFile f = req.store().saveFile(u.fileName, u.contentType, u.bytes);
            names.add(Records.of("fileName", f.name, "fileNameThum", f.thumbName));
        }
        return Reply.ok().put("fileNames", names);
    }

    /** uploadFiles(id, upFiles...) -> UploadVideoBean {files: [{fileId, fileName}]} (chat video/picture). */
    static Reply uploadFiles(Request req) {
        List<Map<String, Object>> files = new ArrayList<>();
        for (Request.Upload u : nonEmpty(req.files("upFiles"))) {
            Store.StoredFile f = req.store().saveFile(u.fileName, u.contentType, u.bytes);
            files.add(Records.of("fileId", f.id, "fileName", f.originalName));
        }
        return Reply.ok().put("files", files);
    }

    private static List<Request.Upload> nonEmpty(List<Request.Upload> uploads) {
        List<Request.Upload> out = new ArrayList<>();
        for (Request.Upload u : uploads) {
            if (u.bytes.length > 0) {
                out.add(u);
            }
        }
        if (out.isEmpty()) {
            throw new Fail("未收到上传的文件");
        }
        return out;
    }

    /**
     * downloadFile(fileId[, isThumb, typeId, id]) -> the file's bytes. Thumbnails (isThumb 1/11)
     * are the same bytes. An unknown id is a 404.
     */
    static Reply downloadFile(Request req) {
        Store.StoredFile f = req.store().file(req.str("fileId"));
        return f == null ? Reply.error(404, "文件不存在") : send(req, f);
    }

    /** downFile(fileName[, typeId, id]) -> the bytes of the file stored under that name (or thumbnail name). */
    static Reply downFile(Request req) {
        Store.StoredFile f = req.store().fileByName(req.str("fileName"));
        return f == null ? Reply.error(404, "文件不存在") : send(req, f);
    }

    private static Reply send(Request req, Store.StoredFile f) {
        return Reply.bytes(f.bytes, f.contentType, req.header("Range"))
                .header("Content-Disposition", "inline; filename=\"" + f.name + "\"");
    }
}
