/*
 * Sends one form-encoded POST and returns the whole response body as a UTF-8 string, turning every
 * I/O failure into an unchecked IllegalStateException that names the URL.
 */
package com.velsadex.gdele.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpRequest {

    //以表单方式POST参数(形如 a=1&b=2)，返回响应内容
    public static String sendPost(String url,String params){
        try {
            HttpURLConnection conn=(HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Connecting may take up to 10 seconds and each read up to 30 seconds before an
            // IOException.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded;charset=UTF-8");
            try (OutputStream out=conn.getOutputStream()){
                out.write(params.getBytes(StandardCharsets.UTF_8));
            }
            // For an HTTP error status getInputStream throws an IOException, so such replies also
            // end in the exception below.
            try (InputStream in=conn.getInputStream()){
                ByteArrayOutputStream body=new ByteArrayOutputStream();
                in.transferTo(body);
                return body.toString(StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException("POST "+url+" failed",e);
        }
    }

}
