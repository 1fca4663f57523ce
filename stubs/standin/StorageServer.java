// Stand-in for Amazon S3 (path-style PUT/GET of objects, kept in a folder) and the Cognito identity service (GetId, GetCredentialsForIdentity).
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One handler takes all requests: an X-Amz-Target header picks the identity replies, other PUTs
 * write files under root and other methods read them back, with no signature checks, unlike S3 and
 * Cognito.
 */
public class StorageServer {
    private final File root;
    private final Gson gson = new Gson();

    /** Answers S3 and Cognito calls on every path of the server that no other context takes; objects live under root/bucket/key. */
    public StorageServer(HttpServer server, File root) {
        this.root = root;
        server.createContext("/", this::handle);
    }

    public File object(String bucket, String key) {
        return new File(root, bucket + "/" + key);
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String target = ex.getRequestHeaders().getFirst("X-Amz-Target");
        if (target != null) {
            identity(ex, target.substring(target.indexOf('.') + 1), body);
            return;
        }
        File f = new File(root, ex.getRequestURI().getPath().substring(1));
        if ("PUT".equals(ex.getRequestMethod())) {
            if ("STREAMING-AWS4-HMAC-SHA256-PAYLOAD".equals(ex.getRequestHeaders().getFirst("x-amz-content-sha256"))) {
                body = unchunk(body);
            }
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), body);
            ex.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
            ApiServer.send(ex, 200, new byte[0]);
        } else if (f.isFile()) {
            ApiServer.send(ex, 200, Files.readAllBytes(f.toPath()));
        } else {
            // A missing object gives a 404 with an empty body here, where S3 sends an XML error.
            ApiServer.send(ex, 404, new byte[0]);
        }
    }

    // aws-chunked body: "<hex size>;chunk-signature=...\r\n<data>\r\n" until a chunk of size 0
    private static byte[] unchunk(byte[] in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < in.length) {
            int eol = pos;
            while (in[eol] != '\r') eol++;
            String head = new String(in, pos, eol - pos, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(head.substring(0, head.indexOf(';') < 0 ? head.length() : head.indexOf(';')), 16);
            if (size == 0) break;
            out.write(in, eol + 2, size);
            pos = eol + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private void identity(HttpExchange ex, String action, byte[] body) throws IOException {
        Map<?, ?> in = gson.fromJson(new String(body, StandardCharsets.UTF_8), Map.class);
        Map<String, Object> out = new HashMap<>();
        if ("GetId".equals(action)) {
            out.put("IdentityId", "ap-southeast-1:" + UUID.randomUUID());
        } else {
            Map<String, Object> credentials = new HashMap<>();
            credentials.put("AccessKeyId", "STANDIN" + UUID.randomUUID().toString().substring(0, 8));
            credentials.put("SecretKey", UUID.randomUUID().toString());
            credentials.put("SessionToken", UUID.randomUUID().toString());
            credentials.put("Expiration", System.currentTimeMillis() / 1000 + 3600);
            out.put("IdentityId", in.get("IdentityId"));
            out.put("Credentials", credentials);
        }
        ex.getResponseHeaders().set("Content-Type", "application/x-amz-json-1.1");
        ApiServer.send(ex, 200, gson.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
