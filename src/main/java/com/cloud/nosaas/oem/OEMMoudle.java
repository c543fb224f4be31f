/*
 * Loads oem.properties from the classpath once, on the first call to instance, and answers each
 * getter with the raw property value, or null when the key is absent.
 */
package com.cloud.nosaas.oem;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The OEM settings shipped with the app in oem.properties.
 */
public class OEMMoudle {
    private static OEMMoudle instance;

    private final Properties settings = new Properties();

    private OEMMoudle() {
        try (InputStream in = OEMMoudle.class.getResourceAsStream("/oem.properties")) {
            settings.load(in);
        } catch (IOException e) {
            // A read failure ends construction with IllegalStateException; instance stays null, so
            // the next call tries again.
            throw new IllegalStateException("oem.properties is unreadable", e);
        }
    }

    public static synchronized OEMMoudle instance() {
        if (instance == null) {
            instance = new OEMMoudle();
        }
        return instance;
    }

    public String getIdentifier() {
        return settings.getProperty("identifier");
    }

    public String getIsIdentifier() {
        return settings.getProperty("isIdentifier");
    }

    public String getDefaultChnName() {
        return settings.getProperty("defaultChnName");
    }
}
