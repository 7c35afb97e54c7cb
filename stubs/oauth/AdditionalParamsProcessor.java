// Stands in for AppAuth's additional-parameter check (AdditionalParamsProcessor.checkAdditionalParams).
package oauth;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class AdditionalParamsProcessor {

    private AdditionalParamsProcessor() {
    }

    /** Checked unmodifiable copy of params: no null key or value, no key among builtInParams; null gives an empty map. */
    public static Map<String, String> checkAdditionalParams(Map<String, String> params, Set<String> builtInParams) {
        if (params == null) {
            return Collections.emptyMap();
        }
        Map<String, String> copy = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (key == null) {
                throw new NullPointerException("additional parameter keys cannot be null");
            }
            if (value == null) {
                throw new NullPointerException("additional parameter values cannot be null");
            }
            // A null builtInParams skips this check here, while AppAuth reads the set directly and
            // would throw NullPointerException.
            if (builtInParams != null && builtInParams.contains(key)) {
                throw new IllegalArgumentException("Parameter " + key + " is directly supported via the request, not as an additional parameter");
            }
            copy.put(key, value);
        }
        return Collections.unmodifiableMap(copy);
    }
}
