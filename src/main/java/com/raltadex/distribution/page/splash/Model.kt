/*
 * Extension helpers over a list of UpdateModel entries, counting only entries with versionType 1,
 * that tell whether any is newer than a given versionCode, whether a newer one has updateType 1,
 * and which has the highest code.
 */
package com.raltadex.distribution.page.splash

fun List<UpdateModel>.updateVersion(versionCode:Long): UpdateModel? {
    return when {
        this.isUpdate(versionCode) -> this.maxVersion()
        else -> null
    }
}
fun List<UpdateModel>.isUpdate(versionCode:Long):Boolean {
    return any {
        it.versionType == 1 && it.versionCode > versionCode
    }
}
fun List<UpdateModel>.checkForceVersion(versionCode:Long):Boolean {
    return any {
        it.versionType == 1 && it.versionCode > versionCode && it.updateType == 1
    }
}
fun List<UpdateModel>.maxVersion(): UpdateModel? {
    return this.filter { it.versionType == 1 }
            .maxByOrNull { it.versionCode }
}
