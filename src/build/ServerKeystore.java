import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Build helper (run by exec-maven-plugin with java's source launcher): makes the replacement
 * server's TLS key and certificate, for every host name in its hosts file, with the JDK's keytool.
 * The same PKCS12 file is the tests' trust store. Skips itself when the keystore is newer than
 * the hosts file.
 * Arguments: hosts-file keystore password
 */
public class ServerKeystore {
    public static void main(String[] a) throws Exception {
        Path hosts = Paths.get(a[0]);
        Path store = Paths.get(a[1]);
        if (Files.exists(store) && Files.getLastModifiedTime(store).compareTo(Files.getLastModifiedTime(hosts)) > 0) {
            return;
        }
        Files.createDirectories(store.toAbsolutePath().getParent());
        Files.deleteIfExists(store);
        List<String> names = new ArrayList<>();
        for (String line : Files.readAllLines(hosts)) {
            String[] f = line.trim().split("\\s+");
            if (f.length == 2 && !line.startsWith("#")) names.add("dns:" + f[1]);
        }
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=server.example", "-ext", "SAN=" + String.join(",", names),
                "-storetype", "PKCS12", "-keystore", store.toString(), "-storepass", a[2], "-keypass", a[2])
                .inheritIO().start();
        if (p.waitFor() != 0) {
            System.exit(1);
        }
    }
}
