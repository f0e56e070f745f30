package com.cyvotro.tools.data

// A threat that the security scan found in an app.
class AVLInfo
