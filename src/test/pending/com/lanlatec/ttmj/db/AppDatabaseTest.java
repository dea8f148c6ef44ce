package com.lanlatec.ttmj.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.room.Room;

import com.lanlatec.ttmj.db.dao.DownloadMusicDao;
import com.lanlatec.ttmj.db.dao.MagicFaceTemplateDao;
import com.lanlatec.ttmj.db.model.DownloadMusicModel;
import com.lanlatec.ttmj.db.model.MagicFaceTemplateModel;
import com.renvozo.library.application.BaseApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AppDatabaseTest {

    private AppDatabase db;

    @Before
    public void open() {
        db = Room.inMemoryDatabaseBuilder(BaseApplication.getApplication(), AppDatabase.class)
                .allowMainThreadQueries().build();
    }

    @After
    public void close() {
        db.close();
    }

    @Test
    public void downloadMusicRowsAreWrittenUpdatedAndRead() {
        DownloadMusicDao dao = db.downloadMusicDao();
        dao.insert(new DownloadMusicModel(0, 7, "song", "http://127.0.0.1/a.mp3", "/music/a.mp3", 0, 1));

        dao.updateProgressAndStatus(100, "http://127.0.0.1/a.mp3", 4);

        DownloadMusicModel row = dao.getByUrl("http://127.0.0.1/a.mp3");
        assertEquals(7, row.getId());
        assertEquals("/music/a.mp3", row.getPath());
        assertEquals(100, row.getProgress());
        assertEquals(4, row.getStatus());
        assertEquals(1, dao.getAll().size());
        assertNull(dao.getByUrl("http://127.0.0.1/other.mp3"));
    }

    @Test
    public void templatesOfOneUserAndStateComeNewestFirstAndReplaceByRowId() {
        MagicFaceTemplateDao dao = db.magicFaceTemplateDao();
        dao.insert(new MagicFaceTemplateModel(1, 10, "u1", "", "/v/old.mp4", 0, "", 1, 1000L));
        dao.insert(new MagicFaceTemplateModel(2, 11, "u1", "", "/v/new.mp4", 0, "", 1, 2000L));
        dao.insert(new MagicFaceTemplateModel(3, 12, "u1", "", "/v/failed.mp4", 0, "", 2, 3000L));
        dao.insert(new MagicFaceTemplateModel(4, 13, "u2", "", "/v/other.mp4", 0, "", 1, 4000L));
        // same row id again: REPLACE overwrites the row instead of adding one
        dao.insert(new MagicFaceTemplateModel(1, 10, "u1", "http://127.0.0.1/up", "/v/old.mp4", 0, "", 1, 1000L));

        List<MagicFaceTemplateModel> done = dao.getByUuidAndState(1, "u1");

        assertEquals(2, done.size());
        assertEquals(11, done.get(0).getId());
        assertEquals(10, done.get(1).getId());
        assertEquals("http://127.0.0.1/up", done.get(1).getUploadUrl());
    }
}
