/*
 * Builds an EditProductPop from the activity's context and attaches its before-show, dismiss and
 * save hooks; the initializer passes itself to them so they can reach the activity's count popup
 * later.
 */
package com.raltadex.distribution.page.groupbuydetail

class EditPopInitializer(val activity: GroupBuyDetailActivity): () -> GroupBuyDetailActivity.EditProductPop {
    override fun invoke(): GroupBuyDetailActivity.EditProductPop {
        val pop = GroupBuyDetailActivity.EditProductPop(activity.obtainContext())
        pop.setOnBeforeShowCallback(EditPopBeforeShowCallback(pop, this))
        pop.setOnDismissListener(EditPopDismissListener(pop))
        pop.setOnSaveClickListener(EditPopSaveClickListener(pop, this))
        return pop
    }
}
