/*
 * Reply to a report upload, carrying only the inherited code, message and trace id.
 */
package com.lanlatec.report.network.entity

class ReportEntity : BaseEntity() {

}
