/*
 * Wraps the pending-SMS response body; the poller reads data.messages from it.
 */
package com.selvotro.sms.dtos

class PendingSmsResponseDTO {
    var data: PendingSmsData? = null
}
