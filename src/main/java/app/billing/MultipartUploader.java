/*
 * Streams a multipart/form-data POST straight into an HttpURLConnection. The constructor opens the
 * request body, addFile and addBytes each append one part, and finish writes the closing boundary,
 * reads the reply and disconnects, so finish comes last and once. Header text goes through a UTF-8
 * PrintWriter while part bodies are written raw to the same stream, which is why each header block
 * is flushed before its bytes.
 */
package app.billing;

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

import util.StringUtils;

public final class MultipartUploader {
    /**
     * The boundary is the construction time in milliseconds; a part body holding "--" plus those
     * digits would end its part early.
     */
    private final String boundary = "" + System.currentTimeMillis();
    private HttpURLConnection connection;
    private OutputStream outputStream;
    private PrintWriter writer;

    public MultipartUploader(URL url) throws IOException {
        connection = (HttpURLConnection) url.openConnection();
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        connection.setRequestProperty("User-Agent", "CodeJava Agent");
        // Opening the output stream connects, so every request property must be set above this
        // line.
        outputStream = connection.getOutputStream();
        // Auto-flush acts only on println, printf and format, not append, so the explicit flush
        // calls are what push headers out.
        writer =  new PrintWriter(new OutputStreamWriter(outputStream, "UTF-8"), true);
    }
    
    public final void addFile(File file, String fieldName) throws IOException {
        String name = file.getName();
        PrintWriter printWriter = writer;
        printWriter.append("--" + boundary).append("\r\n");
        printWriter.append("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + name + "\"").append("\r\n");
        printWriter.append("Content-Type: " + URLConnection.guessContentTypeFromName(name)).append("\r\n");
        printWriter.append("Content-Transfer-Encoding: binary").append("\r\n");
        printWriter.append("\r\n");
        // Flushing before the raw copy keeps the header bytes ahead of the file bytes on the
        // shared stream.
        printWriter.flush();
        FileInputStream fileInputStream = new FileInputStream(file);
        byte[] buffer = new byte[4096];
        try {
        while (true) {
            // Copies in 4096-byte chunks until read returns -1, then ends the part with CRLF so
            // the next boundary starts its own line.
            int read = fileInputStream.read(buffer);
            OutputStream out = outputStream;
            if (read != -1) {
                out.write(buffer, 0, read);
            } else {
                out.flush();
                fileInputStream.close();
                printWriter.append("\r\n");
                printWriter.flush();
                return;
            }
        }
        } finally {
            fileInputStream.close();
        }
    }

    public final void addBytes(byte[] bytes) throws IOException {
        PrintWriter printWriter = writer;
        printWriter.append("--" + boundary).append("\r\n");
        // Raw bytes always go in field v with filename d, so the content type is guessed from d.
        printWriter.append("Content-Disposition: form-data; name=\"v\"; filename=\"d\"").append("\r\n");
        printWriter.append("Content-Type: " + URLConnection.guessContentTypeFromName("d")).append("\r\n");
        printWriter.append("Content-Transfer-Encoding: binary").append("\r\n");
        printWriter.append("\r\n");
        printWriter.flush();
        OutputStream out = outputStream;
        out.write(bytes);
        out.flush();
        printWriter.append("\r\n");
        printWriter.flush();
    }

    public final String finish() throws IOException {
        StringBuilder stringBuilder = new StringBuilder();
        PrintWriter printWriter = writer;
        printWriter.append("--" + boundary + "--").append("\r\n");
        // Closing the writer closes the connection's output stream and ends the body before the
        // status is read.
        printWriter.close();
        HttpURLConnection httpURLConnection = connection;
        try {
            int responseCode = httpURLConnection.getResponseCode();
            if (responseCode == 200) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                try {
                    while (true) {
                        // readLine drops line terminators, so a multi-line reply comes back joined
                        // with no separators.
                        String readLine = bufferedReader.readLine();
                        if (readLine != null) {
                            stringBuilder.append(readLine);
                        } else {
                            return stringBuilder.toString();
                        }
                    }
                } finally {
                    bufferedReader.close();
                }
            } else {
                // Any status but 200, other 2xx codes included, becomes an IOException; the
                // finally still disconnects.
                throw new IOException(StringUtils.concat("Server returned non-OK status: ", responseCode));
            }
        } finally {
            httpURLConnection.disconnect();
        }
    }
}
