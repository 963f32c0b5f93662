/*
 * Turns MiniMessage templates into Adventure components after filling in "<key>" placeholders, and
 * sends them to an audience.
 */
package com.tornelin.surgetyping.util;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

public final class Msg {

    private static final MiniMessage MM = MiniMessage.miniMessage();

    private Msg() {}

    /** Substitutes <key> placeholders with sanitized values, then parses MiniMessage. */
    public static Component render(String template, String... keyValuePairs) {
        String s = template == null ? "" : template;
        // Arguments are read as key, value pairs, and an unpaired trailing key is ignored. For
        // example, ("name", "Bob") turns "<name>" into "Bob". A null template renders as an empty
        // component.
        for (int i = 0; i + 1 < keyValuePairs.length; i += 2) {
            s = s.replace("<" + keyValuePairs[i] + ">", sanitize(keyValuePairs[i + 1]));
        }
        return MM.deserialize(s);
    }

    public static void send(Audience audience, String template, String... pairs) {
        audience.sendMessage(render(template, pairs));
    }

    /**
     * For example, "<red>" becomes "(red)", and a null value becomes empty.
     */
    private static String sanitize(String v) {
        if (v == null) return "";
        // Keep inserted values from being parsed as MiniMessage tags.
        return v.replace('<', '(').replace('>', ')');
    }
}
