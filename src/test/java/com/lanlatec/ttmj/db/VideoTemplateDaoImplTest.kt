/*
 * Checks that VideoTemplateDaoImpl drops the rows matching one list type and tag while keeping the
 * others. It also checks that an observer added after a post gets only lists posted later. The
 * helper leaves every field empty or zero except id, listType and tagId. The main looper is
 * drained after each step so posted values are delivered.
 */
package com.lanlatec.ttmj.db

import android.os.Looper
import com.lanlatec.ttmj.db.impl.VideoTemplateDaoImpl
import com.lanlatec.ttmj.db.model.VideoTemplateModel
import com.renvozo.library.application.BaseApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class VideoTemplateDaoImplTest {

    private fun template(id: Int, listType: Int, tagId: Int) = VideoTemplateModel(
        id = id, name = "", url = "", faceUrl = "", gifUrl = "", imgUrl = "", firstFrameUrl = "",
        uploaderId = 0, type = 0, tagId = tagId, uploaderName = "", uploaderPortraitUrl = "",
        listType = listType, playType = 0, jumpProtocolType = 0, jumpProtocolUrl = "",
        coinNumber = BigDecimal.ZERO
    )

    @Test
    fun clearingOneListAndTagKeepsTheOthersAndOnlyNewValuesReachNewObservers() {
        val dao = VideoTemplateDaoImpl()
        val seen = ArrayList<List<Int>>()
        // These three rows are set up so that the pair list 1, tag 5 matches only template 1.
        // Template 2 has the same tag in another list, and template 3 has the same list with
        // another tag.
        dao.insertAll(listOf(template(1, 1, 5), template(2, 2, 5), template(3, 1, 6)))
        shadowOf(Looper.getMainLooper()).idle()

        // the list posted before observing is not replayed to the new observer
        val live = dao.observeAll()
        shadowOf(Looper.getMainLooper()).idle()
        live.observeForever { list -> seen.add(list.map { it.id }) }
        assertEquals(emptyList<List<Int>>(), seen)

        // Worked case: the pair 1, 5 matches template 1 alone. Templates 2 and 3 stay, and
        // template 4 is then added, so the expected ids are 2, 3, 4.
        dao.updateStatus(1, 5)
        dao.insert(template(4, 1, 5))
        // This observeAll call, followed by a drain, must give the observer exactly one list,
        // which reflects both calls above.
        dao.observeAll()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(listOf(2, 3, 4)), seen)
    }
}
