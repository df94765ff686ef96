package config;

import com.taltario.activitycloud.R;

/**
 * String resources of the log upload service.
 */
public abstract class ResourceStrings {
    /**
     * These are resource ids to resolve with Context.getString, not the texts themselves.
     */
    public static final int WebServiceAddress = R.string.log_web_service_address;
    public static final int ApiKey = R.string.log_api_key;
}
