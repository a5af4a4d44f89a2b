/*
 * Static helpers for Android device queries, input checks, hashing and random values, with no
 * instance state. Callers pass a Context for the network, SIM and carrier checks. The text checks
 * take a String and throw NullPointerException on null, except getLanguageType, which returns -1.
 * The email pattern is compiled once when the class loads. The random generator and character
 * table are created on the first randomString call with a positive length and are reused after
 * that; randomInt makes a fresh generator on every call.
 */
package com.brisato.payment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every member is static, so callers use the class name and an instance adds nothing.
 */
public class PaymentUtil {
    public static final String icon = "iVBORw0KGgoAAAANSUhEUgAAAGAAAABgCAYAAADimHc4AAAbYUlEQVR42u2deZgcVbXAf6equ2fJvpKEhJCENQl72AUXVIRHUEB2Lihun4gLggr4FBR8bAKPxyYqshvZRBBQNpFFCIQQCCQhELJMMsmQZSaZffba5/1R1d3V1dUzPZOJYKa+r7/pnq7quXXOPee35eQIvVuWdrf3WfA+AO8DcGsdwt+UuuZmaY/hr9bvx0ZeCGjqiNKK/HBwl0waTpdKAiAEgG1DBEqBT1MYCjYPBtgX8SHSEjwKLMkO4E/AE8Dmm4L27/dWWbiN8DqALrurx5Rsd8AAUaW6bPQK5QeEBIRFNkuFDYYCXYAmFFuGSnhzyG+BlOK8xg6g+xmaVwgPXx8Er2ZrCpYtTbJkmdQKoAhSiAggqEv2R7ykOlkBOAAJ6pKuuIfX+gNEDC0pBehR71EEwnrgE9c1/2lHXiP843YoETHE/672Ghf0JzQGDQ1DgVQglcBQgoQEQ9q/4Trufy0hKBGSoCZRifc5cbxSfOvH7WdX5ZWAv/csn1bplZtKNFU+ZGjowqFmRFqPt46JDEkAr6bQhWLLoI89Iz4TZXFUq6G7XAisPqzLU+rrF6QBhd4NVU+YGhogKGExVzlVjsCRPKYGwwApEDTFCFdoUYxvEcZCNcD24CtOdxQdWlcChJSJHW6sCysUE7mK7dU2GBYtkICXgReDTxCWddLa0kdlQCcAVwCfCMHAMwJGwLDZjAkGY9wfBcCDYVQbu9HKNAsfzQhwadJ/EISU5rL2BzFxlgALTkDsbjErzANq3CqGwcQpgSAQDg+p9SQYYEQk+BB4dcU/ZYx0oTJ7KMYAAA9HwAGmJ6MM7hK2gGL4ZoTCOHs/eZnaf2uCVhc8c9sHdxE+8irbnugjlp7oPIAIKRAWcZXuTwfIUQKDMsOOCVEE24pUQh8CKYGz2JG6CKe7ryHnUN/sZ0hcmXB1dEMgKEgrsCwmZvWw1OfU+Bg9Xwt6UmppBRU+BYR0GoAOKfhVoJ6JZv6nzTvQBzVIOSSAKVkmgoSuXq9SvV8w1Y5Ds9JA6p8K9wuQO3nKdHK+Z+en6EcbFbW+UcjIOkqSEmUyRCn5+NwRzVXUKaSzDZ/SxlmXWhUek/JaHBJ9acI6JU813k/EukCoZDBOfX/MwAJpVAyxQiXDXAAojmjYIGr12tWLNAcugiPKM/a6KKKj+HXQqztuJuESmSND44WIDIlQKjsALjUUSqwSoIhzFS07aI2lXwsb8Ozy87Ep4VYfWAlcRnNzuRxcFm9twFQSFsXOxmeRe1ksxGGJQW60Cn1TB218dbQEi6Zci9PvHULMTmclYETnTPwjwaIyAeAoZSSdsJM5er9bgPsygdZ32eVnYdwxxs5y5SSBVw+9X4eb7+REaMvKwC50tnvRVBEvnR0wjDzQIaLIGFkp7hN0jrXomNCHxvTTdUHpnPltB9QptdjumEmKWllUK3Pyorkkmlemfa5QKJAUkeI8rqhdrog3fAm0VLZVZGW/K9R6Zs+5p5R5WviqtYf8sjeG+iOtufsrXY0LdJVlMrSvYrc1bM1Mdam8kqAoSAhUxSXWb4rmwRxaZJ9LC5hetlHLWd17KXMW8tVrQ8wKTA77wAHKjUglPydLHXJTVKNndQoxwohqUYxwppw612R5hHhzAVZiBoO+1DjmzOhXhb0VHBF6/d4fO9X2Te8cdQeVqxO7rQvxbY5hccBkqQKslWNc9aDc9TL5Qk50tFTQida0hRHF95x3ZRfD3F56738pv0Odgz8j4vT6h0wsPkYnw7UaFH8aCVNBSniUpGQCiNJlspxqiQFCateQprnxKWi2j+DCm8jAM8evHdCTPBqfj7e8i0WVp6FUgqFwozS3STTSDn+Zzs+UXL+2d+dvzvrZasv05Byu6GGG9V0wyGE87vIiA1mlC4HIGIMsqlnDRXeZk6qu2L8iXPh4aKpt6PjY133msxerlKGUeWQBJXD+B1p7ZIc8VP57XB6HICwH0o5ajrm9rjASIsVZpebAAzGu4grxV86HqTa38Ks8tMn4DdrXDD1q+jCx0uHn3Qx2/V/lPEFlYzcdeoCLdT4Gyn11ODTAkgMRhKD9MU66AjvIWIMvmOxQ0YuyPmAWlrrIhsYlgta65tKbWAaAP3xTuLSlIwn27/ONdMfpKFk5oRu9LzmG/FpQf7a8cuszFHuW3N1/SrfZBZUnsH8ytNoDs3Dq/nztnUo3MbW/v9mfffTHAzvzgBA5LE9YhTA8kfCEuWsoNI9IicYjpYMYFb5acnzhuN9xCXWzIowj7bdzGdmPUzIUz0hEM5u+hxerYRnDvw4Q7zTe7smdBZVncmpDZfREpo/pnYaSlppKGll+aRP0Ta0if868DO2979ckDSM1UlIA0BlRcm2C5rIRNMGYm7lqSkAEoMYhplX0oDucAeP7fkK18z8IZ5xekZ2+eDkq/EIH2veesA1poDl2+vCw7L6Czhz8hVU+OomrCJaS4/ln2d9j639L/K7vd+hO3Ige88u3BMSOb0g20obaZSQ5u9Oz8d5LKBVMK10oQOAARLO+krRNriZ1fu+WRS9ecakT3JBy01WQJbyLhZWn8m/LHyc81u+XBTmO8vcipO5eeEjLKlbkfRqyOIRZftL94xGlwBRAIQOgzy7cpkr+h2K97muJRRIAeu6/kS1fzr/a/KVE2bIyfUXooDf7b2HSm8DF7d+hbmVy8Z1rb5YJ/2xw8RlFE3olHtrqAk0ZkT0Pq2ETxxzGy2lC/ht23cwVHxM6Ytsg06edBFOV1T5wLAPLaxyezlD8UEMmfKUsDKnCPjP9h9R629lUfVpEwZhWf2FNJS0MiU4G78eLDCfI2kb3My2vpfYNbiB/cPbiRojWYLBIHMqTuK0houZWXFCWrvnU+lr4OHttxCTkQllX7NKQN7enwaIR3iZU7HE9dtgrJ+4dM+mNjClAAwe3n47/7LoIaaEZkwYhOlliwuqt2/oTV7pXMOG7mcZjPeOypgROcz6rudY3/Uci6rP4FMzbifoSY3wzas8mc/M+S4/ePOLJGSsMOUvRpWAsQ3KCgHHVByb0fvCiRGkNbIvHapKCfOcuBxm1ZYvc9vin1HureZIFUMleKVzDX/r+A37h3fk7pEqf2/d2P1XOkb2csPC/0uZ435nVZzAlTNX8vD2W8cSnI1uhAslQyoWVGXq3aHEoFnHTmekGXelFIfDB/j+GzcV3HvGUmJGmD8feIyV687j0d13sX94uyt94UxPOtMcMt18Os45ONLGg1tvQqYl9E+o/RBnTL50THzLDYBUY6YFVSdnMEBK6cglmZSQioShMAyFkibt6NvEQ9u+UVTmHxzZzZ3rzuPJtvvoix5KtpXB9LScUfKYXV9m1t3dv4nn3n4so80Lp11PfWBqRp4qnezr5R4Rs3L9RoFU6Z9EUyhz8GUgPuQYNzATeEbaZ8NKY7/QsZan9v170QCYHJzO+dO+BEq4xgTs+U4Sx8y8LDl+V33H2IFdb037Q0SNcGbicPrNyToq/1jC2OMAJzlFaVH1shy6zl3fUA5pSMtaSqX49a4HeLXzz0UDYUn9Ci6bcQvuSfHu8UynL5+LlENF2X/DiQFe6vxjRpvzqk5iXtVJydgg41oOtTYhFWQzUkrFguqTsjIgvb6UiqbgDI6rOZ1ZFcdTH2hJqyN54I2vsXdwW9FAOG3SxVzceqNDpbjHk9M/IwVLaj/KuVM/S2PJjOR484zyxVw583bOab4ar/CCUrzW+XT2fFXLZ5PtZaNsk2LH7gUlPSCNuVUfyA6AZYCTmT0ByxvP5+ypnwRgR/8mVr5yVVJFmJ5TmG9v+CJ3L32USn9tUUBY3vQJYjLC6rZVqblOOVLUK1qu49xpnwPgI81XsfLVi1Aovnzsg8n0SbW/kUd3fovtfesYSQwS9JS52jumfCHTyxexe+D13FGIGmVAplBqDs2gzFuRw/0z0w+2yjGkIuApdSTrBrNeszPcwd0brs85UWs85cPN17Ci5TM5PR1bDc51OBNezU9r2UKaS+e4clctpXMs1WmwJweTlzddmrq2g0iqH5XHBsjCaV7VibkHUvAjJcyvWspDy//MqlOf4sS6M5PHm0KtXDX7Zi6Z/jmqfA2u6+7sfZNd/W8U1TNa0fJZzmi81Bzfdqofmfq+s2+9Y2g2RtvAZnb1biScGErFA11/S04t2dO/OWtbJ9SdhV8EQZqr2m1SklT7xVBBi2qW5g6vNR9SKUq9FVT6a6j017iO15c0saLlcgBe7HiOw+GO5LFr597E3KoTih4bfHzGLQzEull/+NkMVaSA1W0P0B09QENJCy93rqUz/BZKwcpXLuYD9R+iO3KQdZ3PJs86MLw7azs+zc+xNafzSudaVwAmrKAUlWdErFAAhNCYV318bgCEF6kUJQ61k6sMxgaS7V40/dOc13oFR6IIofHpuf9KX/QQbQOb0wZYFEol+PuB31Hhr6c3eijJqd5oB9t7X2U43mc5piYEXZG3c7a1uG45Lzs8JeVI3av8ABT2MFNCLQTzMDfoKUcq2NKzge+//nVC3jIum3EdIa9ptN4a2kN/tIegN0R/rB+p4PTGc7h6zg1HdJzWq/n53IL7+fb6y+mOHHTktQSTgtO5cfHDlHmraB/axn0briNsDHH9ogdYUH0KCsWvdnybZ/c/Zo5x5BgXAFhQcwqa0FBKusZRTLc4rw0oLPqdUT4v74OWesuRUrG3fxd/3PsET+z8KYYyksf/0PY4X33xar7wt0sYjg0xp/I4vnxc9rGC5w/8lP5YZ9FAKPfV8Jn538Wv+czltkohlOIjU6+izGsuZJ9aOoeTGs5hamgWC6pPSTLvI1OvNudEARGHbcjsgGVMCU5Prqez51JpShUnFzSrcmHehwx5yjPOsXu/na62g7H6kkbuWLIKr+bLuM4rh57hL2+t4hdbv0C8gLRvoWVq2Twum3mra1AllhbdxowRhuM9rlG3vlintX5akZDRvHmsGZWLkxZeONoR5AvECgRgRmV+CagO1GWc8/E/ncHV/3U2n//rxbx66O8kpMKnBbhz6QNU+KoyczrDb3HP+q8RMSSHw1v59Y6vFlUdLZt8Aac1XmzO8Bawdt9P2Nm3jqgR5pVDf+TlQ2voiXbw8623c2B4Fzv6XuOX21a6ott4HgBmViy2ZoxbZE3dSVdB47IBx5TPznu8vqTRdS0B9EZ66KUnhbwQ3Hj83bSWz8oSRxjc9eqN9EaGGQzqTApqbO19jmfaV/HhqdcXzzOadSsHhrezd2AzA7FOvrfxahcvBPBSx3/wUsd/pIypEFnHzdNLS/l8hGN7n+QKoomqoOpAPSWe/KNP9cHJo17n0pnXclrjh7Oe/8i2B9nasxmpFIdGJAJzzurzbz/ExsP/WTQAdOHluvnfo8xXiSaUtdpHWe0pdw8WylqEmKL8nbAZj6ZbPd8611xDMTEj3BRsGfXBmkItea9xXO0Srp33pazntg3s4udv/jBZt2vEYDimCOimu/j73StpH9xUNBAq/Q1cO+8+dDTXRDMNc0m7UA7CsUwXkA7HIr1oQmdSyVRrSweVYrbK5wUVMEW7qXR0AKoDtZT5qlx7CtlUFajn9qXfRYjsU9i/s24lcWmk9h6S0BWR+DVhzdyO8fj2L9If6ygaCDMrl3Bu65eSHktywoEiY0seDXuvDJPJ+cqk0DFmXau+pYompoKmlE4rbKy2YnaWkSCNlUvvoyotMrbL2r2/Z+Ph1zLOOzQsUUrh0UyfOpzo5tc7bijqaNpZUz/NcXUfSu55Z651I6manCrKVkWjBZq1gSaX2rJAmBgAk0NTCnqgWZXzM869Zt7nOa4uew5pKD7I9zfdk7XN3qjBQFwS1K1pLgIODr/Bmr13FdUzunzOt5gUarU8I1t34yZrDwyf7h/1ehX+upTkCNA1hSYmqIIKBWBR7fGu846rW8LV8z6fs/4vt/6E7nB31jajBnQMSwIekWSEADYeXs26zt8WDQC/HuTa+aso8YSSjLbdVC2NagKTRr1elb/ekiLHgkYlJiYBjQUDcII1DKcIekq586R70XLo/e7IYX61/ed5290/ZBA1FAHdVAW65Vk8vfduOkd2Fg2E+mArn5z9r+iWstayMF8IqC5pLCDqrkuCZ/9XeVMRozA/5C2jzFde0INU+CtpLmtFKsVNJ9xBQ3Byzro/feNHDMWH87bdF5H0RyVlfpEEQBcKpSI8uesG4jJcNBAW1p7F8uZr0DXTDmSSorl09KVYQW+52VGS95s5v3ZM4wENJU1jepDjaj/AmVPOZkXr+TnrdI4c4okdj4/adjShODAk8SDQzF0pTO9CQE+4jaf3frOo9uCj025gRuVSl/qxgykdQXPpglGvUaKXoSHQbRITDMTqShrGFu43ns5tS/Mz5tFt/07UiI0+B0kp9vQlGElISn3CNJB2r9Jgc9dq3uguXpAm0Lh89n1U+RuSnoyG7Q0JZlQuHfUaAU8pmqZMEvb5EwAgnxrJOjDedCaV/sqcx4fiQ/xm+2MF56D6YpLOEYOQJ6UONAEeAR4Nnm2/i/7o/qKBEPJWccXcVfh1r8sVbS6bS8hbVYBRD6Gj0C3gdDPQ0MbtBTWExgaAT/flPf6b7Y8xEBsqeJ1uJKHY0y8RQuDTBLoQaFaApgsw5BBr2r5i7dtYnNJUuoBzj7kNXZjt6QjmV3+woHM1oafOE8n7nIgETCragykUv9r+6JinQ+4fTBCOW2oIhccKmGxd3TGykZcP/rio9uCEhkv4wKQLTVugwcK6FQWfm5IcU0rJt0hvtNeZFBOAF95+nvaBfWM+rz8qOThssKDWy1DMZL6yp/1Yt//KwR8yrXwZk0KLina/K6bdweGRHWhCozrQXHjCT7OBwNxHVZtAIDZpjDYgX3l826Pj2i4gnFDs6TcQQEA3oxvhEnGBEAbP7P1KUV1TXfNxyaz7ObHhk2PMuKbuTZiekDZuFTS5tLEoD9MT6ea59ufGvVh6T1+Cnoikwq8BqRyRrgmEZnpGQ/F2Xnj77qKqonLfZObXrBgjcCTjCY8YNRmXmyp8VfgLyH8UUv6w+w/EjcS4JEAq6Awb7OlPEPQKPEKga6Z+9Qis72aMsL3nSfb0P1tUEITQxwaARR5hqaN8k3PzTa2uLakt2kOs3vX7Uady56OEodjVmyAhFaVe4Uh2ZUatL+y/k+F4J+9GSchI8j48Fo3bC6oL1hflptoH2ll/aP2E92zYN5CgPyqpDGgocCW9dAsMTYOY7OP5/V97VwCIGcNJFSSsexolHZ2bqgPFkYCn9z49btXjpK6wZEdvAq8GAS3lo+tOECxgOoZfZEv3L955AOSglS4ReDRTNer5ckH5xL4h2FCUm1q7Z+2E1I9NcUOytTuOVFDuN3dz17WUqHvSVNGGjvvpj+55hyVgMHUvmunza2LcElAz4Rvqi/bxSsdrRZEAqWB3X4KDQwYhj2YN/YHQ7OjY7nHCWiIb5b/fvgWVZxz3SEiArYI8CDsmGJ8RbghNXAK2dL2JIY2iSIBSiu6RBFu7Y/g9ioBH4BHgtcj2ikzDbKqA3sibbO760TsGQNwYSnpBZuJQjF8CaotgAwSiaL1fKnMDqW09CaIGlHpFMuJMGmMtlajTBXg0wdaeh+iObH6HVFAfupbS/17zPrR3TQLm1Mw2JysVSQKUUmztirGvP0HIa3s+qQSdSBtONKXCYF3HrRgqesQBiBiHTfA1Mw1heUPjlIAixAHVgWqObzi+qFLQG5G80RXHowuCHpGcEJvyitzZSE3AcHwvb3Tdd+QBSHQ6BnPMgSRN5BkTVnn+DgwdZDA2OOGbOueYs/O2M9Y/iWJjZ4xoQlHqM4crPRbpmsJjvVLLHryxRqXY2/crDo+8dEQBiBqdeCwV5NHM13ulz4ooeG7o6Y+fBUBNSTXLm89gWdNSZlRNp7lsCrUlNYS8oZyD7s5y7vQV3PFCcaeT7OyN0z5gMLvag0dLzd90rsxzvrXJnqu8sfM2lk9djVcrPUIAdKSidGGqR5G220Z6OnpUDnaNdPPb7U/y2+1PZhyrKalmWdPJLK4/lrk1s5lW0UJ9sJ5yfxma0NCFzrSKFo6tW8jGzteL9qDDMYPXOiIsqisj6NUIJ6Qt7slVuzgwsftgzDjElsPf5LiGfysq4xWSaKKbcKw9+TI8O1Ob7gWlATCx9wt3jfTw1M41PLVzTZa0rM6UsiamVbQwGBsu6qaohoLNnXFihsKvC8IJk+HmVEaRfKlQco9Pa2KtAg4Or2Hy8IdoCH1wXKxOyGHCiUMMxnbRG9nE4ZEXGIq1JT0yn2O/N4+WOSifvkbsEFB1JMRRqgRt/fto6993RMR9S3eMLV1xFjf4GIk7XrYr3Lu12NxQKrWNy5vdX6cqcDw+vSonow0ZJmJ0MhTbQ190E50jLzAU25FU206t59ryU+Bwj639enJKADwNzOE9WMIJxfpDUU5tDjAQk4QTKjUbTbik3JqzL5JLJROyj23d32Bh3XeQxIgmuhiOt9EXfZ2e8Iv0RV/Paiftl1Y4zY2mud9AYu8RUe7X6ItII2LIDflswCPAF9+LAMQNxfP7I1w6O4RXF0TSXhLkDghx7cMsgM7wc/y5fXFSNdlxkd1703t0+nVFjjq6BsNxRVOph5294Y3DMfWDPIEYm5Ximffqa2Pb++Ns6IyZYwTCnNDl3DHFyVyXR2Qv3k47LoTIIC3lz7uiXN3OPdm/WemPqAGNpR6i5lqH/3PnqVXbcgIwcmNnVMEtCnrz7yPyj0lRA14+EEkuCzKy7CNt/s+y9X0Wicn5ZieRZYNW4QZW00y1WOnTmFnl5W/tkbW6Jp6El3O/yM0Su9eB64CfA6H3mhp6YX+ETw0lCOipvFM6s1IL5ty8cxpmJd2uq11PCCuV4pCSTIdDEY4rWsq9TCn38Pudw+s6hhP/dPuyHRm7A2a4nZGbDhsKnlJwsYLN7zUp6I0avHYwRsjreJU6uKdqpfFMCQfZVbRM1SOSM6aFg9yjcR4B9UGdEycH8OpCPbJlcPWGjujFty/bkXVlt8g1F8h3b52O+erVjwJXAie+F6RAF/DBaSXcdVo1vRFp7t4o3BnZ9HchOA2tvbLdeY6WEb+mjK3I+C4YjMnIrt74pv2Die/v7ov/4fHz9g7kzBCPNhnLe0+tD1gMnAdMArxk2qt/mKIJmFvrC127sLwlIZVKmPMURbo3k/wti+eSLid62kHn9pOOOEsTAqULEekKGy++NZj4ycObBnbHb+7KO09yVADeL0e4w7zPgvcBOKrL/wO62TnsQCc8tAAAAABJRU5ErkJggg==";
    public static final String arrow = "iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAYAAABXAvmHAAAGgUlEQVRo3tWaXYxVVxXHf3uffc+9MwMMMDBAp61gtQVLoQzQJj4YtYkh4oOaqA8+mBhfqlXTRGsrNGma4EctqSZ+NI1JjYmJsQ+1+mBSBlsqodVaaKHABEpqJ01RpOB8nnP2x1o+zDDAMOHjzgAzK9kP99ycZP/3+v//a+2VY8wP207UB+zHdEh7TaeBhgHhukTxQP8Vv2PnuXxxqstvY6t0Y5h1YTevvoX1Ny/dmMQ/JrDSAOjYmg0AbuyYy3c33c1tNy29xw+WP0+V3jabQNjTQwVrli3mwc13c+Oihff4/uLxGKTL2FmSgajKaalY+8ElPPz5j/Khmzo/EwbKX0vQ5cwCEFYUihh5vyhYt6KTBzbfxbLFCzZVA8VjGuia8QASQtKET5ETwyOsXN7B/Zs3sqxj/heqgeIJonaN6+GMJvQKNWIuczUDQAFPwmuiiJFTRUn3rZ3cu2kdHe1zP1f2Vz+WpB3GzNQMqBBFiCokhMJH+ouKjatu4JufXu+6Oud/2Q9Wv0hRO2aiJpwAXoWgQtJRToQgeE1sWLUU4ww//dOrXzrdPzzcaG/cj2NgJtmrjZLwIuetoMKwT5wcKVh1Swdf+9QaOtrnfLUcqH5E0HZs85ydfhdCCZouWJFEESIDZcm6VUv44sdX0tKof6Uc9D/QSCs6M0A4QagIVCRkIjcM+AABYePapQRNrc/sOvL1/oFC6m3590ydketNJxdVqVTwKohOvhvvR//fsGYZxhp+33P43sGiouHy75BRXU8QNiF4SRddQRNDlWegqlh9+yI++8kPZ3Pa6veV/f5hE3DjmrgOlHJJdXyjIhc/Sl8lggh3fGQxw0Xgzy8eu68Y8tqYlz+CIaFwra3WpTH6hItQ6NwIPpFj6V7XiZfU3vNK39ZyMMRGi9sGRGrmmmbCJaCScFENTIyqitTrGXeu60RU+euevq1llfJGPdtyrWnkkgiVRILIJSl0XibKhKtZbl/bQUDc315598FqJJ1qWLdd82t3l3BiBM/lU2iiJlzNsmrNQi1jtC+//N6WcihSn+O2k42BMFdXFy6oUKZIlIQ0cZkvfSKvW7O6eyE+xgX/fO2/j/qhNJI37K8UIANTN1ctIy6J4hEiemEhu2w6CXndsrK7g5i0df/rJ7cHr22uZh6/QBNmEnpNwYJdMkIpgSiKSvPHVJVQyy23rp9PylLL4X3/ezRWOlCrmafG7xCG0ZHNuSDOPNOmbVTxY52o6tTyHMqEyy0r7mjX6Gnp3XdqWyg1OLFPo2AwkBQd04fBoJmipwQGdQoupJEkgk7DQKuqEi7PzAc2zKFMcdG/Dgw8lgoddnX7h/HTnijqBMRmeyFGC1lC0WlSmvdCLbcs3zAPEV3Ud2jwyRikzTn79KSOZJt3KieqeJm+DJynibqla0MbyciC44eL7ZLEW2t+N6mQp9ROa0KmQQMXaKJIZLll6ZpWTYkF/+4d+YlGHbaZ+eO0NnNxrJHTqzDUjZWQ1a1Zsr5BTGnZ+0eqn6lnyDp6pqPAuTg2lRCuYvWvhCw3LOpukISbTx/1v8HzDZvz3FRBOFGhTGN9kFx6vNN00anAtRgW3pUjRroGj8VfSlBMxnNTBKAkTchlDKrMuX3NFaZLDaQKbA7z7nSqNW4Yfis+gTCEZadpbbqdVgKXBmBqhlQo5XFBKpjK8Nc4Y2gFt9iuSIln9KR8Iu4ObzRvo6pczIBsBlIJw8eUan+C/0hJzjD2Csmk54LA2rlmHsYM6pE0N/Wm5jKgRs/WgElAmBxCCf6oUr0aiS/53byTniI3xzHkGLLx7QmKvSxZKoIhMw3ghA7KIZM3Vx2coITJ3lPAjYrPvwPxTUV2+hf1SHxEk9k1OlWdYoz5tnHG4KYkYr1w2uxAA0ifIe6FuKP6hxxJW7Bmj5muG9fZibFOwYWAiQBqYCJInyUdNKQd5T45GB7Cmj3NntRVu5ExsYlzQAB5O0P2Qnyp3Ctvxm8jZjf5DJxOn/crG21rtS9DDyrpBb9XDsStwIzc/FkAZwSbDPqeRfZD6gkH0sH4EMrz1JixMerktbGLxnGLHjSknf6wvBG+T5rZmx/NQAaIQl9G2meIu3yvvB6+RaBnpm9+FIAC72bIIUN6oeqVvWELiR4czIZPDxxDFnlbic+Ht9KBsIXEs9TOmSLMfACG9PdwNL3mtxF5ltqYp86SDz9cOhB2pD3+SQr9Cy1mlnzicTb+D0vs+vZkOOxXAAAAAElFTkSuQmCC";
    /**
     * Null until the first randomString call with a positive length, which creates it together
     * with randomChars; both then stay set for the life of the class.
     */
    private static Random random = null;
    public static final int MAX_LOG_COUNT = 0;
    public static final String LOG_DIR = "sdcard/brisato/log/";
    public static final String CHECK_PACKAGENAME = "com.brisato";
    public static final String SERVICE_NAME = "com.brisato.service";
    public static final String SUPPORT_SERVICE_NAME = "com.brisato.support.service";
    public static final String SERVICE_UI = "com.brisato.view.devicelist";
    /**
     * Set in the same step as random, so it is non-null exactly when random is. The table has 62
     * entries: ten digits, then lowercase a to z, then uppercase A to Z.
     */
    private static char[] randomChars = null;
    /**
     * Compiled once and shared by every isEmail call. The matched shape is word characters with
     * optional single '-', '+' or '.' joins, then '@', a domain of word parts joined by '-' or
     * '.', a literal dot and at least one more word part.
     */
    private static Pattern emailPattern = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

    public PaymentUtil() {
    }
	
    
    /**
     * An empty array returns null without decoding, and a null array throws NullPointerException
     * on b.length. Bytes that are not a decodable image also give null from BitmapFactory, so
     * callers must null-check the result either way.
     */
    public static Bitmap Bytes2Bimap(byte[] b) {
        return b.length != 0?BitmapFactory.decodeByteArray(b, 0, b.length):null;
    }

    /**
     * Returns true for an empty string because the loop never runs. Character.isDigit also accepts
     * Unicode digits from other scripts, so the result does not mean the text is plain ASCII or
     * parseable as an int; for example, "0123" passes but so would a long run of digits that
     * overflows.
     */
    public static boolean Number(String str) {
        for(int i = 0; i < str.length(); ++i) {
            if(!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * True only when a default network exists and reports itself connected. getActiveNetworkInfo
     * returns null when there is no active network, and that case maps to false rather than
     * throwing.
     */
    public static boolean checkNet(Context ctx) {
        ConnectivityManager mConnMgr = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mCurrNetworkInfo = mConnMgr.getActiveNetworkInfo();
        return mCurrNetworkInfo == null?false:mCurrNetworkInfo.isConnected();
    }

    /**
     * Builds the dialog but does not show it, so the caller must call show() and later dismiss().
     * Because setCancelable(false) ignores the back key, cancelListener only runs if code calls
     * cancel() on the dialog.
     */
    public static ProgressDialog getCircleProgressBar(Context context, String message, DialogInterface.OnCancelListener cancelListener) {
        ProgressDialog progress = new ProgressDialog(context);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setMessage(message);
        // Indeterminate is set to false, but with STYLE_SPINNER the dialog still draws a spinning
        // indicator and no progress value.
        progress.setIndeterminate(false);
        progress.setCancelable(false);
        progress.setOnCancelListener(cancelListener);
        return progress;
    }

    /**
     * Maps a locale string to a code by prefix only: null gives -1, anything starting with "zh"
     * gives 1 (for example "zh_CN" or "zh_TW"), and every other value, including an empty string,
     * gives 3.
     */
    public static int getLanguageType(String local) {
        if(local == null) {
            return -1;
        } else {
            return local.startsWith("zh")?1:3;
        }
    }

    /**
     * Falls back to "Unknown" when Build.MODEL is null or empty, so callers always get a non-empty
     * string.
     */
    public static String getModel() {
        String model = Build.MODEL;
        return model != null && model.length() != 0?model:"Unknown";
    }

    public static String getProvidersName(Context context) {
        String ProvidersName = null;
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String IMSI = telephonyManager.getSubscriberId();

        return ProvidersName;
    }

    /**
     * True when every character is a digit or a letter, and true for an empty string.
     * Character.isLetter counts letters from any script, so "ab12" passes and so do non-Latin
     * letters such as CJK characters, while a space or '-' makes it false.
     */
    public static boolean isAllNumberAndAB(String search) {
        for(int i = 0; i < search.length(); ++i) {
            if(!Character.isDigit(search.charAt(i)) && !Character.isLetter(search.charAt(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Reading the subscriber ID requires phone-state permission; without it, the call throws
     * SecurityException. A null ID, as when no SIM is present, returns false before any prefix
     * test.
     */
    public static boolean isBelongsChinaMainland(Context context) {
        boolean belongs = false;
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String IMSI = telephonyManager.getSubscriberId();
        if(IMSI == null) {
            return belongs;
        } else {
            String ProvidersName = null;
            // Checks the ID's leading digits against four fixed prefixes. Prefixes 46000 and 46002
            // share one label, and 46001 and 46003 each get their own. An ID such as
            // "460011234567890" matches 46001, so a label is set and the method returns true. Any
            // other prefix leaves the label null.
            if(!IMSI.startsWith("46000") && !IMSI.startsWith("46002")) {
                if(IMSI.startsWith("46001")) {
                    ProvidersName = "中国联通";
                } else if(IMSI.startsWith("46003")) {
                    ProvidersName = "中国电信";
                }
            } else {
                ProvidersName = "中国移动";
            }

            // Only whether a label was found is returned; the label text itself is discarded.
            if(ProvidersName != null) {
                belongs = true;
            }

            return belongs;
        }
    }

    /**
     * The pattern covers the character range U+4E00 to U+9FA5, and find() returns true as soon as
     * any single character in that range appears anywhere in the string. The pattern is compiled
     * again on every call, unlike emailPattern.
     */
    public static boolean isContainChinese(String str) {
        Pattern p = Pattern.compile("[一-龥]");
        Matcher m = p.matcher(str);
        return m.find();
    }

    public static boolean isEmail(String inputStr) {
        String checkStr = inputStr.toLowerCase();
        return checkStr.endsWith(".con")?false:(checkStr.endsWith(".cm")?false:(checkStr.endsWith("@gmial.com")?false:(checkStr.endsWith("@gamil.com")?false:(checkStr.endsWith("@gmai.com")?false:emailPattern.matcher(checkStr).matches()))));
    }

    public static boolean isSimCardReady(Context context) {
        boolean result = false;
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only SIM_STATE_READY sets the result to true. All listed states and any unlisted value
        // reach default and break, leaving false. The ready case is placed after default, which is
        // legal because switch matches by label, not position.
        switch(telephonyManager.getSimState()) {
        case TelephonyManager.SIM_STATE_UNKNOWN:
        case TelephonyManager.SIM_STATE_ABSENT:
        case TelephonyManager.SIM_STATE_PIN_REQUIRED:
        case TelephonyManager.SIM_STATE_PUK_REQUIRED:
        case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
        default:
            break;
        case TelephonyManager.SIM_STATE_READY:
            result = true;
        }

        return result;
    }

    /**
     * Hashes the text's bytes in the platform default charset and returns the digest as lowercase
     * hex. A 16-byte MD5 digest becomes 32 characters. Null input returns null, and "-1" is
     * returned if the MD5 algorithm is unavailable.
     */
    public static final String md5(String clearText) {
        if(clearText == null) {
            return null;
        } else {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                messageDigest.update(clearText.getBytes());
                byte[] digest = messageDigest.digest();
                StringBuffer hexString = new StringBuffer();

                for(int i = 0; i < digest.length; ++i) {
                    // Masking with 255 turns the signed byte into 0 to 255 before hex conversion:
                    // byte -1 becomes 255 and prints "ff" instead of "ffffffff". The padding loop
                    // then turns a single digit such as "a" (byte 10) into "0a", so each byte
                    // always contributes two characters.
                    String hexStr = Integer.toHexString(digest[i] & 255);
                    while(hexStr.length() < 2) {
                        hexStr = "0" + hexStr;
                    }

                    hexString.append(hexStr);
                }

                return hexString.toString();
            } catch (NoSuchAlgorithmException ex) {
                ex.printStackTrace();
                return "-1";
            }
        }
    }

    /**
     * Same hex MD5 as the one-argument form, but the text is encoded with the named charset, so
     * equal strings hash equally across devices when the same name is passed. An unknown charset
     * name returns "-1", as does a missing MD5 algorithm, and null text returns null.
     */
    public static final String md5(String clearText, String encodedValue) {
        if(clearText == null) {
            return null;
        } else {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");

                try {
                    messageDigest.update(clearText.getBytes(encodedValue));
                } catch (UnsupportedEncodingException encodingEx) {
                    encodingEx.printStackTrace();
                    return "-1";
                }

                byte[] digest = messageDigest.digest();
                StringBuffer hexString = new StringBuffer();

                for(int i = 0; i < digest.length; ++i) {
                    String hexStr = Integer.toHexString(digest[i] & 255);
                    while(hexStr.length() < 2) {
                        hexStr = "0" + hexStr;
                    }

                    hexString.append(hexStr);
                }

                return hexString.toString();
            } catch (NoSuchAlgorithmException ex) {
                ex.printStackTrace();
                return "-1";
            }
        }
    }

    /**
     * Returns a value in the inclusive range minInt to maxInt: for 3 and 5, nextInt(3) yields 0 to
     * 2, and adding 3 gives 3 to 5. If maxInt is less than minInt, or the span overflows int, the
     * bound is not positive and nextInt throws IllegalArgumentException. A new Random is built on
     * every call.
     */
    public static int randomInt(int minInt, int maxInt) {
        Random r = new Random();
        return r.nextInt(maxInt - minInt + 1) + minInt;
    }

    /**
     * Returns null for len zero or negative, without touching the shared generator. Otherwise each
     * position draws independently and uniformly from the 62-character table, so randomString(4)
     * could return "a9Zq", and repeated characters are allowed.
     */
    public static String randomString(int len) {
        if(len > 0) {
            // Lazy setup runs only once, on the first call with a positive length; later calls
            // reuse the same generator and table.
            if(random == null) {
                random = new Random();
                randomChars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
            }

            char[] buf = new char[len];

            for(int idx = 0; idx < buf.length; ++idx) {
                buf[idx] = randomChars[random.nextInt(randomChars.length)];
            }

            return new String(buf);
        }

        return null;
    }
}
