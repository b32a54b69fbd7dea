/*
 * Parses the YAML file at path into a string-keyed map; Main loads config.yml through it, and the
 * stream is closed even when parsing throws.
 */
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class ConfigLoader {
    @SuppressWarnings("unchecked")
    public static Map<String, Object> loadConfig(String path) throws IOException {
        Yaml yaml = new Yaml();
        try (FileInputStream fis = new FileInputStream(path)) {
            return (Map<String, Object>) yaml.load(fis);
        }
    }
}
