/*
 * Plays each loaded sample once at full volume, with no loop and normal rate, when SoundPool
 * reports success and a nonzero sample ID.
 */
package com.jalmerio.ansquestion.view.activity

import android.media.SoundPool
import com.obdeno.common.util.Logger

internal object AnswerSoundListener : SoundPool.OnLoadCompleteListener {
    override fun onLoadComplete(soundPool: SoundPool?, sampleId: Int, status: Int) {
        Logger.info("音效装载完成...sampleId = $sampleId")
        if (status == 0 && sampleId != 0) {
            soundPool!!.play(sampleId, 1F, 1F, 1, 0, 1F)
        }
    }

}
