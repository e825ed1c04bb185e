/*
 * Gson serializer for the Notice interface. It logs its arguments and returns the same fixed
 * string primitive for every notice, so no notice field reaches its output.
 */
package com.rensario.encchat.notification;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.rensario.encchat.util.AppLogger;

import java.lang.reflect.Type;

public class NoticeSerializer implements JsonSerializer<Notice> {
    public JsonElement serializeNotice(Notice src, Type typeOfSrc, JsonSerializationContext context) {
        AppLogger.logInfo("NotificationCoreObjSerializer", "serialize:" + src + ":" + typeOfSrc + ":" + context);

        return new JsonPrimitive("abc");
    }

    @Override
    public JsonElement serialize(Notice src, Type typeOfSrc, JsonSerializationContext context) {
        return this.serializeNotice(src, typeOfSrc, context);
    }
}
