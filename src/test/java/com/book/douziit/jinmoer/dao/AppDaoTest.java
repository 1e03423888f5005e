package com.book.douziit.jinmoer.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppDaoTest {

    @Test
    public void dayStepsAreWrittenUpdatedAndReadBack() {
        AppDao dao = new AppDao(RuntimeEnvironment.getApplication());
        assertNull(dao.find("2026-12-18"));

        dao.add("7", "2026-12-18", 1200, 0, "1200");
        dao.update("7", "2026-12-18", 1200, 350, "1200");
        assertEquals("1200", dao.find("2026-12-18"));

        List<StepBean> all = dao.findAll();
        assertEquals(1, all.size());
        assertEquals(350, all.get(0).stepNum);
        assertEquals(1200, all.get(0).phoneNum);

        dao.delete("1200");
        assertEquals(0, dao.findAll().size());
    }
}
