/*
 * Streams one multipart/form-data POST over HttpURLConnection. The constructor opens the output
 * stream. Each addFormField or addFilePart call writes one boundary-delimited part straight to the
 * wire, in call order. finish writes the closing delimiter, checks the status and collects the
 * reply. All add calls must therefore come before finish, because finish closes the writer and
 * disconnects.
 */
package net.talnovo.android.TravList.Helper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * One multipart/form-data POST: the connection opens in the constructor, form fields and files
 * are written as they are added, and finish() ends the body and reads the answer.
 */
public class MultipartUploader {

    private static final String LINE_FEED = "\r\n";

    private final String boundary;
    private final String charset;
    private final HttpURLConnection connection;
    private final OutputStream outputStream;
    private final PrintWriter writer;

    public MultipartUploader(String requestUrl, String charset) throws IOException {
        this.charset = charset;
        // The boundary is built from the current time in milliseconds, as "===<millis>===", and
        // used by every part of this request.
        boundary = "===" + System.currentTimeMillis() + "===";

        connection = (HttpURLConnection) new URL(requestUrl).openConnection();
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Getting the output stream connects, so every request property must be set before this
        // line.
        outputStream = connection.getOutputStream();
        // autoFlush only acts on println, printf and format, not on append. That is why each
        // method calls flush itself.
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
    }

    public void addFormField(String name, String value) {
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
        writer.append("Content-Type: text/plain; charset=").append(charset).append(LINE_FEED);
        writer.append(LINE_FEED);
        // A null value is sent as an empty part.
        writer.append(value == null ? "" : value).append(LINE_FEED);
        writer.flush();
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        // The type is guessed from the file extension, for example "photo.png" gives "image/png".
        // An unknown extension yields null and falls back to application/octet-stream.
        String contentType = URLConnection.guessContentTypeFromName(fileName);
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(fileName).append("\"").append(LINE_FEED);
        writer.append("Content-Type: ").append(contentType != null ? contentType : "application/octet-stream").append(LINE_FEED);
        writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
        writer.append(LINE_FEED);
        // The header text must leave the writer's buffer before the raw bytes go to outputStream
        // directly, or the bytes would arrive ahead of their header.
        writer.flush();

        FileInputStream inputStream = new FileInputStream(uploadFile);
        try {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            outputStream.flush();
        } finally {
            inputStream.close();
        }
        // The CRLF ends the file data so the next boundary begins on its own line.
        writer.append(LINE_FEED);
        writer.flush();
    }

    /**
     * Ends the body and returns the answer's lines; any status but 200 throws.
     */
    public List<String> finish() throws IOException {
        List<String> response = new ArrayList<>();
        // The closing delimiter is the boundary with two trailing dashes.
        writer.append("--").append(boundary).append("--").append(LINE_FEED);
        // Closing the writer also closes outputStream, which ends the request body before the
        // response code is read.
        writer.close();

        try {
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("Server returned non-OK status: " + status);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), charset));
            String line;
            while ((line = reader.readLine()) != null) {
                response.add(line);
            }
            reader.close();
        } finally {
            // Runs whether reading succeeds or throws, including on a non-200 status.
            connection.disconnect();
        }
        return response;
    }
}
