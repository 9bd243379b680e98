package com.selvotro.sms.dtos

/** A device as the server knows it; also the body that registers or renames one. */
class DeviceDTO(
    var id: String? = null,
    var name: String? = null,
)

/** Response envelope of the device calls. */
class DeviceResponseDTO {
    var data: DeviceDTO? = null
}
