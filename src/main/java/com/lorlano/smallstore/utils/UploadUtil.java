/*
 * Builds multipart/form-data POST bodies by hand over HttpURLConnection: both public methods go to
 * upload, which streams each file between boundary lines and reads the reply through
 * MyUtils.readText, the URL first passing through MyUtils.serverUrl.
 */
package com.lorlano.smallstore.utils;

import com.lorlano.smallstore.utils.net.MyUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * Multipart uploads, one part per map entry (key = part name). Run off the main thread; they
 * return the raw reply, or null when the upload failed.
 */
public class UploadUtil {

    public static String postFile(String url, Map<String, File> files) {
        return upload(url, files);
    }

    public static String postProuctFile(String url, Map<String, File> files) {
        return upload(url, files);
    }

    private static String upload(String url, Map<String, File> files) {
        // A random UUID per request serves as boundary, so file bytes are unlikely to contain it.
        String boundary = UUID.randomUUID().toString();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(MyUtils.serverUrl(url)).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(60000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            for (Map.Entry<String, File> entry : files.entrySet()) {
                File file = entry.getValue();
                // Each part opens with --boundary, its name and file name, and a blank line before
                // the raw bytes.
                out.write(("--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + file.getName() + "\"\r\n"
                        + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                InputStream in = new FileInputStream(file);
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                in.close();
                // CRLF ends the part's data so the next boundary starts on its own line.
                out.write("\r\n".getBytes("UTF-8"));
            }
            // The closing boundary ends with --; an empty map sends only this line.
            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
            // Any status other than 200 gives null, and the reply body is not read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                return null;
            }
            String reply = MyUtils.readText(conn.getInputStream());
            conn.disconnect();
            return reply;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
