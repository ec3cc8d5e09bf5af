/*
 * Extends APIReturn with seven mutable integer settings, each starting at zero, so any value that
 * is never assigned reads as 0.
 */
package com.jalmerio.ansquestion.model.data

import com.jalmerio.ansquestion.base.model.data.APIReturn

/**
 * Configuration values returned by the API.
 */
class TouchConfigReturn : APIReturn() {
    var auto_video_m: Int = 0
    var splash_scale: Int = 0
    var feedback_random_scale: Int = 0
    var scratch_return_x: Int = 0
    var scratch_close_a: Int = 0
    var draw_know_x: Int = 0
    var see_video_count: Int = 0
}
