/*
 * Stand-in for the robot's sysfs nodes of the servo power switch and the LEDs: a folder of plain
 * files. start() makes it once per JVM and points the setting synero.sysfs.root at it.
 */
package com.synero.standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class SysfsStandIn {
    public static final String ROOT = "synero.sysfs.root";

    private SysfsStandIn() {
    }

    public static synchronized File start() throws IOException {
        String root = System.getProperty(ROOT, "");
        if (root.isEmpty()) {
            root = Files.createTempDirectory("sysfs").toString();
            System.setProperty(ROOT, root);
        }
        new File(root, "sys/class/synero_servo").mkdirs();
        new File(root, "sys/class/synero-leds").mkdirs();
        return new File(root);
    }

    /** The content of a node, e.g. read("/sys/class/synero_servo/power"); "" when absent. */
    public static String read(String node) throws IOException {
        File f = new File(System.getProperty(ROOT, "") + node);
        return f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
    }
}
