/*
 * Sorts MeasurementDto items by log_date in ascending order using compareValues, which puts nulls
 * first if log_date is nullable.
 */
package com.sydetia.soma.ui.corps

import com.sydetia.soma.data.network.dto.MeasurementDto

import java.util.Comparator

import kotlin.comparisons.compareValues

class MeasurementLogDateComparator<T> : Comparator<MeasurementDto> {
    override fun compare(a: MeasurementDto, b: MeasurementDto): Int =
        compareValues(a.log_date, b.log_date)
}
