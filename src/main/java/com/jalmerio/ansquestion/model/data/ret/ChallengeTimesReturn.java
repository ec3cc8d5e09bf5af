/*
 * Holds one challenge-times record as mutable string fields plus an integer status, and reports a
 * fixed item type so a multi-type list adapter can choose its row layout.
 */
package com.jalmerio.ansquestion.model.data.ret;

import kotlin.jvm.internal.Intrinsics;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.jalmerio.ansquestion.base.model.data.APIReturn;
import com.jalmerio.ansquestion.view.adapter.AnswerAdapter;

import org.jetbrains.annotations.NotNull;

public final class ChallengeTimesReturn extends APIReturn implements MultiItemEntity {

    /**
     * Each string field starts as an empty string, so its getter never returns null, even before
     * any setter runs.
     */
    @NotNull
    private String end = "";
    @NotNull
    private String endtime = "";
    @NotNull
    private String num = "";

    @NotNull
    private String start = "";

    @NotNull
    private String starttime = "";

    /**
     * Defaults to 0 until setStatus is called.
     */
    private int status;

    /**
     * Set once at construction from the adapter's first type and never reassigned, so every
     * instance reports the same view type.
     */
    private int itemType = AnswerAdapter.Companion.getTypeOne();

    public final int getStatus() {
        return status;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    @NotNull
    public final String getEnd() {
        return end;
    }

    public final void setEnd(@NotNull String end) {
        // Throws on null before assigning, keeping the non-null contract the getters declare; each
        // string setter has the same check.
        Intrinsics.checkNotNullParameter(end, "<set-?>");
        this.end = end;
    }

    @NotNull
    public final String getEndtime() {
        return endtime;
    }

    public final void setEndtime(@NotNull String endtime) {
        Intrinsics.checkNotNullParameter(endtime, "<set-?>");
        this.endtime = endtime;
    }

    @NotNull
    public final String getNum() {
        return num;
    }

    public final void setNum(@NotNull String num) {
        Intrinsics.checkNotNullParameter(num, "<set-?>");
        this.num = num;
    }

    @NotNull
    public final String getStart() {
        return start;
    }

    public final void setStart(@NotNull String start) {
        Intrinsics.checkNotNullParameter(start, "<set-?>");
        this.start = start;
    }

    @NotNull
    public final String getStarttime() {
        return starttime;
    }

    public final void setStarttime(@NotNull String starttime) {
        Intrinsics.checkNotNullParameter(starttime, "<set-?>");
        this.starttime = starttime;
    }

    /**
     * The adapter reads this to pick which layout renders this entry.
     */
    @Override
    public int getItemType() {
        return itemType;
    }

}
