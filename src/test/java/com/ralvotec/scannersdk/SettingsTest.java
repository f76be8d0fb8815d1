/*
 * Tests the settings layer: AllSettings reading the provider's table and the manager's static map;
 * enabling, disabling and resetting all symbologies; and backing up and restoring every setting
 * through an XML file. Each test adds the provider and service itself, so a test can leave the
 * provider out and see the behaviour without a table. value reads BarcodeManager's static map
 * directly, so after a restore the test calls updateMap before checking.
 */
package com.ralvotec.scannersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final ScannerHost host = new ScannerHost();
    private BarcodeManager manager;

    @After
    public void tearDown() {
        ScannerHost.close(manager);
    }

    /**
     * Reads the manager's cached copy, which reflects the service only after a connect or
     * updateMap.
     */
    private static Object value(int propertyID) {
        return BarcodeManager.getMap().get(propertyID);
    }

    @Test
    public void allSettingsReadsTheTableAndTheMap() {
        host.withProvider().withService();
        manager = new BarcodeManager(host.app);
        AllSettings settings = new AllSettings();
        // Ascending by ID, as PropertyID declares them. This is not the provider's row order,
        // where GOOD_READ_BEEP_ENABLE and DATA_PREFIX come last.
        assertEquals(Arrays.asList(16, 257, 258, 259, 260, 290, 512, 14596, 15361, 15362, 15363, 15364),
                     settings.getSupportProperty());
        assertEquals(2, settings.getPropertyType(PropertyID.DATA_PREFIX));
        assertEquals(2, settings.getPropertyMax(PropertyID.COMPOSITE_LINK_FLAG));
        assertEquals(0, settings.getPropertyMin(PropertyID.OCR_TEMPLATE));
        assertEquals(1, settings.getDefaultValue(PropertyID.CODE128_ENABLE));
        assertEquals("]", settings.getDefaultStrValue(PropertyID.DATA_PREFIX));
        // For an ID not in the table, such as 99, each numeric getter gives -1 and the default
        // string is empty.
        for (int unlisted : new int[] {settings.getPropertyType(99), settings.getPropertyMax(99),
                                       settings.getPropertyMin(99), settings.getDefaultValue(99)}) {
            assertEquals(-1, unlisted);
        }
        assertEquals("", settings.getDefaultStrValue(99));
        // no map before the service is connected: the table's values
        assertEquals(0, settings.getValue(PropertyID.POSTAL_ENABLE));
        assertEquals("]", settings.getStrValue(PropertyID.DATA_PREFIX));
        assertEquals(0, settings.getValue(99));
        assertEquals("", settings.getStrValue(99));

        manager = host.connect();
        settings = new AllSettings();
        assertEquals(0, settings.setValue(PropertyID.POSTAL_ENABLE, 1));
        assertEquals(0, settings.setStrValue(PropertyID.DATA_PREFIX, "AB"));
        assertEquals(1, settings.getValue(PropertyID.POSTAL_ENABLE));
        assertEquals("AB", settings.getStrValue(PropertyID.DATA_PREFIX));
        // An int property read as a string comes back as its decimal text.
        assertEquals("1", settings.getStrValue(PropertyID.POSTAL_ENABLE));
    }

    @Test
    public void allSettingsWithoutATable() {
        // No provider means no table. Every lookup fails, and setValue returns -1 without reaching
        // the service, so the default 1 stays in the map.
        host.withService();
        manager = host.connect();
        AllSettings settings = new AllSettings();
        assertEquals(-1, settings.getPropertyType(PropertyID.CODE128_ENABLE));
        assertEquals(-1, settings.getValue(PropertyID.CODE128_ENABLE));
        assertEquals("", settings.getStrValue(PropertyID.DATA_PREFIX));
        assertEquals(-1, settings.setValue(PropertyID.CODE128_ENABLE, 0));
        assertEquals(1, value(PropertyID.CODE128_ENABLE));
    }

    @Test
    public void enablesDisablesAndResetsAllSymbologies() {
        host.withProvider().withService();
        manager = host.connect();
        AllSettings settings = new AllSettings();
        settings.setValue(PropertyID.CODE128_ENABLE, 0);
        settings.setValue(PropertyID.GOOD_READ_BEEP_ENABLE, 0);
        settings.setValue(PropertyID.OCR_FONT_A, 1);
        manager.enableAllSymbologies();
        // Starts from the actual map and overrides only the IDs listed, so every other property,
        // such as OCR_FONT_B, must come out unchanged.
        Map<Integer, Object> expected = new HashMap<Integer, Object>(BarcodeManager.getMap());
        expected.put(PropertyID.CODE128_ENABLE, 1);
        expected.put(PropertyID.CODE128_ENABLE_CHECK_CHAR, 1);
        expected.put(PropertyID.UPC_EXT_ENABLE, 0);
        expected.put(PropertyID.COMPOSITE_LINK_FLAG, 0);
        expected.put(PropertyID.POSTAL_ENABLE, 0);
        expected.put(PropertyID.DOTCODE_ENABLE, 0);
        expected.put(PropertyID.OCR_FONT_A, 1);
        expected.put(PropertyID.OCR_TEMPLATE, 0);
        expected.put(PropertyID.GOOD_READ_BEEP_ENABLE, 0);
        assertEquals(expected, BarcodeManager.getMap());

        settings.setValue(PropertyID.POSTAL_ENABLE, 1);
        settings.setValue(PropertyID.COMPOSITE_LINK_FLAG, 2);
        settings.setValue(PropertyID.GOOD_READ_BEEP_ENABLE, 1);
        settings.setStrValue(PropertyID.DATA_PREFIX, "X");
        // Expects the listed changes, while COMPOSITE_LINK_FLAG at 2, the beep and the prefix, all
        // set just before, keep their values.
        manager.disableAllSymbologies();
        expected.put(PropertyID.CODE128_ENABLE, 0);
        expected.put(PropertyID.POSTAL_ENABLE, 0);
        expected.put(PropertyID.COMPOSITE_LINK_FLAG, 2);
        expected.put(PropertyID.GOOD_READ_BEEP_ENABLE, 1);
        expected.put(PropertyID.DATA_PREFIX, "X");
        assertEquals(expected, BarcodeManager.getMap());

        manager.resetAllSymbologies();
        for (int id : settings.getSupportProperty()) {
            // Type 2 marks a string property, so its default is compared as a String and the rest
            // as Integer, matching what the map holds.
            Object def = settings.getPropertyType(id) == 2 ? settings.getDefaultStrValue(id)
                                                            : (Object) settings.getDefaultValue(id);
            assertEquals(def, value(id));
        }
    }

    @Test
    public void backsUpAndRestoresAllSettings() throws Exception {
        host.withProvider().withService();
        manager = host.connect();
        AllSettings settings = new AllSettings();
        settings.setStrValue(PropertyID.DATA_PREFIX, "AB");
        String file = folder.newFile().getPath();
        assertEquals(0, manager.backupCurrentAllSettings(file));
        String xml = new String(Files.readAllBytes(new File(file).toPath()), "UTF-8");
        // Names are PropertyID field names in declaration order. In the provider's table,
        // GOOD_READ_BEEP_ENABLE comes after CODE128_ENABLE, so this order comes from PropertyID.
        assertTrue(xml.indexOf("\"GOOD_READ_BEEP_ENABLE\"") < xml.indexOf("\"CODE128_ENABLE\""));
        assertTrue(xml.indexOf("\"DATA_PREFIX\" value=\"AB\"") < xml.indexOf("\"DOTCODE_ENABLE\""));

        settings.setValue(PropertyID.CODE128_ENABLE, 0);
        settings.setStrValue(PropertyID.DATA_PREFIX, "Z");
        assertEquals(0, manager.restoreCurrentAllSettings(file));
        // Refreshes the cached map so that value sees what the restore wrote to the service.
        BarcodeManager.updateMap();
        assertEquals(1, value(PropertyID.CODE128_ENABLE));
        assertEquals("AB", value(PropertyID.DATA_PREFIX));

        File empty = folder.newFile();
        // An empty settings root parses without error. The test expects -1 for it, as for a
        // missing file and a file cut in half.
        Files.write(empty.toPath(), "<settings/>".getBytes("UTF-8"));
        File broken = folder.newFile();
        Files.write(broken.toPath(), xml.substring(0, xml.length() / 2).getBytes("UTF-8"));
        settings.setValue(PropertyID.CODE128_ENABLE, 0);
        for (String bad : new String[] {file + ".missing", empty.getPath(), broken.getPath()}) {
            assertEquals(-1, manager.restoreCurrentAllSettings(bad));
        }
        BarcodeManager.updateMap();
        // Still 0, so none of the failed restores wrote anything.
        assertEquals(0, value(PropertyID.CODE128_ENABLE));

        // before the service connects there is no map to back up or compare against
        ScannerHost.close(manager);
        manager = new BarcodeManager(host.app);
        assertEquals(-1, manager.backupCurrentAllSettings(file));
        assertEquals(-1, manager.restoreCurrentAllSettings(file));
        // The failed backup left the earlier file intact.
        assertTrue(new String(Files.readAllBytes(new File(file).toPath()), "UTF-8").contains("\"CODE128_ENABLE\""));
    }
}
