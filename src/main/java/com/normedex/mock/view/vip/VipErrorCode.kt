package com.normedex.mock.view.vip

enum class VipErrorCode {
    // The trial is over and the user has not bought.
    code_1,
    // The check could not be made: the request failed.
    code_2,
}
