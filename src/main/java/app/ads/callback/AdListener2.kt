package app.ads.callback

/** The callback that screens hand to the ad manager and to ads, overriding only what they use. */
interface AdListener2 : AdCallback
