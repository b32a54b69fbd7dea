/*
 * Parses the YAML file at path into a string-keyed map; Main passes format.yml, whose events
 * section TikTokEventListener reads for its message templates.
 */
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FormatLoader {
    @SuppressWarnings("unchecked")
    public static Map<String, Object> loadFormat(String path) throws IOException {
        Yaml yaml = new Yaml();
        try (FileInputStream fis = new FileInputStream(path)) {
            return (Map<String, Object>) yaml.load(fis);
        }
    }
}
