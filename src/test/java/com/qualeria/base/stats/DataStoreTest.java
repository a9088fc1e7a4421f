/*
 * Checks DataStore's three kinds of storage: in-memory data under a key, objects saved through a
 * Context, and typed preferences. A stored list of beans must come back with bean elements. A
 * preference read with a default of another type must give that default.
 */
package com.qualeria.base.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.google.gson.Gson;
import com.qualeria.base.BaseApplication;
import com.qualeria.base.bean.LocalNetInfo;
import com.qualeria.base.bean.ShopGood;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {

    @Test
    public void objectsComeBackWithTheirOwnTypesListsAsListsOfBeans() {
        Gson gson = new Gson();
        List<ShopGood> goods = Arrays.asList(gson.fromJson("{\"id\":\"g1\",\"name\":\"Tea\"}", ShopGood.class),
                gson.fromJson("{\"id\":\"g2\",\"name\":\"Rice\"}", ShopGood.class));
        DataStore.putData("goods", goods);

        // The cast to ShopGood below fails if the list comes back holding anything but beans.
        List<?> stored = (List<?>) DataStore.getData("goods");
        assertEquals("Rice", ((ShopGood) stored.get(1)).getName());

        Context context = BaseApplication.getAppContext();
        DataStore.saveObject(context, "net", gson.fromJson("{\"region\":\"North\"}", LocalNetInfo.class));
        // The saved object is read back through the same app context with its LocalNetInfo type.
        assertEquals("North", ((LocalNetInfo) DataStore.getObject(context, "net")).getRegion());

        DataStore.removeData("goods");
        // After removeData, both hasData and getData must show the key as absent.
        assertFalse(DataStore.hasData("goods"));
        assertNull(DataStore.getData("goods"));
    }

    @Test
    public void aPrefOfAnotherTypeReadsAsTheDefault() {
        DataStore.putPref("version", 3);

        assertEquals(3, DataStore.getPref("version", 0));
        // The value was stored as an int, so a read with a boolean default gives false and does
        // not fail.
        assertEquals(false, DataStore.getPref("version", false));
    }
}
