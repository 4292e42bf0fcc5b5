/*
 * Checks that Settings2 persists every stored field: reflection collects the public instance
 * fields, changed() gives each one a non-default value, and the tests compare objects field by
 * field after save() and load() or after setDefaults().
 */
package com.zenvinex.gestures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Settings2Test {

    private final App app = (App) RuntimeEnvironment.getApplication();

    // Every public setting a user can change; touchEnabled is runtime state, not stored.
    private static List<Field> storedFields() {
        List<Field> fields = new ArrayList<>();
        for (Field field : Settings2.class.getFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getName().equals("touchEnabled")) {
                fields.add(field);
            }
        }
        return fields;
    }

    private static Settings2 changed(Settings2 settings) throws Exception {
        // One counter runs across ints and floats, so each field gets a distinct value: int, float
        // and int fields in that order become 3, 4.25f and 5. Every other field type is flipped as
        // a boolean, so a stored field of another type makes setBoolean throw.
        int value = 3;
        for (Field field : storedFields()) {
            if (field.getType() == int.class) {
                field.setInt(settings, value++);
            } else if (field.getType() == float.class) {
                field.setFloat(settings, value++ + 0.25f);
            } else {
                field.setBoolean(settings, !field.getBoolean(settings));
            }
        }
        settings.exceptionApps.add("com.example.maps");
        return settings;
    }

    @Test
    public void everySettingSavedIsLoadedAfterARestart() throws Exception {
        Settings2 before = changed(new Settings2(app));
        before.save();
        Settings2 after = new Settings2(app);
        after.load();
        Settings2 defaults = new Settings2(app);
        for (Field field : storedFields()) {
            assertEquals(field.getName(), field.get(before), field.get(after));
            // Differing from a fresh default object proves each field was really written and read
            // back, not left at its default by both objects; a default equal to the value
            // changed() picks would fail here.
            assertNotEquals(field.getName(), field.get(defaults), field.get(after));
        }
        assertEquals(Collections.singleton("com.example.maps"), after.exceptionApps);
    }

    @Test
    public void setDefaultsRestoresEverySettingButKeepsTheAppList() throws Exception {
        Settings2 settings = changed(new Settings2(app));
        // setDefaults must put every stored field back to what a new Settings2 holds while leaving
        // exceptionApps as it was.
        settings.setDefaults();
        Settings2 fresh = new Settings2(app);
        for (Field field : storedFields()) {
            assertEquals(field.getName(), field.get(fresh), field.get(settings));
        }
        assertEquals(Collections.singleton("com.example.maps"), settings.exceptionApps);
    }
}
