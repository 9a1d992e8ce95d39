package com.ixralin.MQTT;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public interface MQTTListener {
	
	/**
	 * mqtt启动连接成功的回调
	 */
	public void mqttConnSuccess();
	
	/**
	 * mqtt启动连接失败的回调是错误码
	 * @param retCode 返回的错误码
	 */
	public void mqttConnFailure(int retCode);
	
	/**
	 * mqtt推送消息的回调
	 * @param topic 接收到消息的主题
	 * @param message 返回的消息
	 */
	public void mqttMessageArrived(String topic,MqttMessage message);
}
