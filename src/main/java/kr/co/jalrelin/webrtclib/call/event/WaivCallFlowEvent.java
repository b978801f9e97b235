package kr.co.jalrelin.webrtclib.call.event;

/**
 * <pre>
 * 1) startCall -> outbound dialer created
 * 2) SIP REGISTER
 * 3) REST API call start
 * 4) receiveCallback: callEventData: CallbackData{Type='Notify', Data=SubData{status='Start'}}
 * 5) SIP INVITE
 *
 * SIP INVITE -> SIP 180 Ringing -> Event callback (dialing, 180 ringing) -> SIP 200 OK -> ack
 *
 * 6) SIP INVITE
 * 7) receiveCallback: callEventData: CallbackData{Type='Notify', Data=SubData{status='dialing', desc='0'}}
 *    (dialing: 다이얼 신호음 발생 하라는 시그널)
 * 8) receiveSession: onCallReceiving
 * 9) SIP 180 Ringing
 * 10) receiveCallback: callEventData: CallbackData{Type='Notify', Data=SubData{status='ringing', desc='200'}}
 *    (ringing: 벨소리 발생, 발생 시키지 않는다면 status='alert')
 * 11) receiveSession: onCallReceiving
 * 12) SIP 200 OK
 * (SIP ACK를 보내야 전화가 연결됨. 보내지 않으면 전화 안 끊어짐. 업무 확인 필요)
 * 13) receiveCallback: callEventData: CallbackData{Type='Notify', Data=SubData{status='established', desc='200'}}
 * 14) receiveSession: onCallReceiving
 * 15) SIP ACK 수신
 * 16) Call established
 * </pre>
 */
public class WaivCallFlowEvent {
}
