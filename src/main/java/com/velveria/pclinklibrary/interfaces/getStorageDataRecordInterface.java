package com.velveria.pclinklibrary.interfaces;

import com.velveria.pclinklibrary.meter.record.WeightScaleRecord;

/** Told, from the import thread, the record a pushing meter (the KNV scale) sent, or null when it sent none. */
public interface getStorageDataRecordInterface {
    void onFinish(WeightScaleRecord record);
}
