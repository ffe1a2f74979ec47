/*
 * Scans the built app in two tests. everyLayoutInflates lists the files under src/main/res/layout,
 * finds each one's R.layout constant by reflection and inflates it with a ThemeActivity-themed
 * context, collecting failures so all are reported together. everyActivityAndServiceIsDeclared
 * walks target/classes, loads each top-level class under com/ or ru/ without initialising it, and
 * asks the PackageManager about each concrete Activity or Service, collecting names it does not
 * know. Both paths are relative, so the tests need the module directory as working directory.
 */
package com.melvenix.client;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import java.io.File;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's layouts inflate with the view classes they name, and every screen or service the code can start is declared. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesAndManifestTest {

  @Test
  public void everyLayoutInflates() throws Exception {
    // Layouts that use theme attributes need a themed context to resolve them.
    Context themed = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.ThemeActivity);
    LayoutInflater inflater = LayoutInflater.from(themed);
    List<String> failed = new ArrayList<>();
    String[] files = new File("src/main/res/layout").list();
    for (String file : files) {
      String name = file.replace(".xml", "");
      try {
        // A file with no matching constant throws NoSuchFieldException, and Errors are caught as
        // well, so both are recorded as failures instead of ending the loop.
        inflater.inflate(R.layout.class.getField(name).getInt(null), null);
      } catch (Exception | Error e) {
        failed.add(name + ": " + e);
      }
    }
    // Guards against a wrong or empty directory, which would otherwise pass with nothing inflated.
    assertTrue(files.length > 200);
    assertTrue(String.join("\n", failed), failed.isEmpty());
  }

  @Test
  public void everyActivityAndServiceIsDeclared() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    PackageManager pm = app.getPackageManager();
    List<String> missing = new ArrayList<>();
    Path root = Paths.get("target/classes");
    try (Stream<Path> walk = Files.walk(root)) {
      for (Path p : (Iterable<Path>) walk::iterator) {
        String name = root.relativize(p).toString();
        // A '$' marks nested and anonymous classes, which are skipped.
        if (!name.endsWith(".class") || name.contains("$") || !(name.startsWith("com/") || name.startsWith("ru/"))) continue;
        // Drops the six characters of ".class" and turns the path into a class name.
        name = name.substring(0, name.length() - 6).replace('/', '.');
        Class<?> c;
        try {
          // Loaded without initialising, so no static code runs; classes that fail to load are
          // skipped.
          c = Class.forName(name, false, getClass().getClassLoader());
        } catch (Throwable t) {
          continue;
        }
        // Abstract classes cannot be started, so they need no entry.
        if (Modifier.isAbstract(c.getModifiers())) continue;
        ComponentName cn = new ComponentName(app, name);
        try {
          // Classes that are neither an Activity nor a Service are not checked.
          if (Activity.class.isAssignableFrom(c)) pm.getActivityInfo(cn, 0);
          else if (Service.class.isAssignableFrom(c)) pm.getServiceInfo(cn, 0);
        } catch (PackageManager.NameNotFoundException e) {
          missing.add(name);
        }
      }
    }
    assertTrue("not in AndroidManifest.xml: " + missing, missing.isEmpty());
  }
}
