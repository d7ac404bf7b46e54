package com.normedex.mock.view.wecome

import com.normedex.mock.app.BaseActivity

// Shows only its title, from the manifest.
class WecomeActivity : BaseActivity()
