/*
 * Maps an integer channel type to a new channel configuration object, which callers then read
 * through the ChannelConfig getters. Each call constructs a fresh instance, so lazily cached
 * settings are never shared between two returned objects.
 */
package com.tormevex.sdk.channel;

public class ChannelFactory {
    // Unknown channel types yield null.
    public static ChannelConfig createChannel(int channelType){
        ChannelConfig channel = null;
        // Case order carries no meaning because each label is distinct. Every code from 0 to 35
        // has a case, plus 99 and 100, which makes 38 in all.
        switch (channelType){
            case 4:
                channel = new PywanChannel();
                break;
            case 1:
                channel = new Sdk5uwanNewVariant();
                break;
            case 100:
                channel = new Sdk5uwanTwVariant();
                break;
            case 0:
                // Type 0 gives VvChannel, the only shown configuration that sets the cache,
                // logging, CDN and alias fields.
                channel = new VvChannel();
                break;
            case 17:
                channel = new Sdk8000yxVariant();
                break;
            case 16:
                channel = new Sdk5266Variant();
                break;
            case 21:
                channel = new Sdk339syNewVariant();
                break;
            case 3:
                channel = new Sdk25vsVariant();
                break;
            case 25:
                channel = new Sdk439syVariant();
                break;
            case 7:
                channel = new Sy93Channel();
                break;
            case 8:
                channel = new Game137Channel();
                break;
            case 9:
                channel = new Channel168();
                break;
            case 24:
                channel = new Sdk631yxVariant();
                break;
            case 10:
                channel = new Sy200Channel();
                break;
            case 2:
                // Type 2 gives Csy9Channel, which sets an app id but no SDK package.
                channel = new Csy9Channel();
                break;
            case 11:
                channel = new Game251Channel();
                break;
            case 31:
                channel = new Sdk288syVariant();
                break;
            case 35:
                // Type 35, the highest code below 99, gives ToyouChannel, which is built in its
                // constructor.
                channel = new ToyouChannel();
                break;
            case 13:
                channel = new Youxi917Channel();
                break;
            case 14:
                channel = new You1766Channel();
                break;
            case 15:
                channel = new K1799Channel();
                break;
            case 5:
                channel = new Sdk83yxwVariant();
                break;
            case 6:
                channel = new Sdk87yxwVariant();
                break;
            case 18:
                channel = new BqwanChannel();
                break;
            case 19:
                channel = new C2wxChannel();
                break;
            case 22:
                channel = new Wan153Channel();
                break;
            case 20:
                channel = new Juyou8Channel();
                break;
            case 23:
                channel = new Sdk780yxVariant();
                break;
            case 33:
                channel = new Sdk3dsywVariant();
                break;
            case 12:
                channel = new Sdk718yxVariant();
                break;
            case 27:
                channel = new Sdk811syVariant();
                break;
            case 26:
                channel = new Sdk755syVariant();
                break;
            case 29:
                channel = new Sdk455syVariant();
                break;
            case 28:
                // Types 28, 32 and 30 map to the three constructor-built channels that set only
                // game id, app id and notice value on their app settings.
                channel = new Sy975Channel();
                break;
            case 32:
                channel = new Sy998Channel();
                break;
            case 30:
                channel = new Sy255Channel();
                break;
            case 34:
                channel = new Y8Channel();
                break;
            case 99:
                // Type 99 gives Box76Channel, which sets only a game id and three flow icon names.
                channel = new Box76Channel();
                break;
        }
        return channel;
    }
}
